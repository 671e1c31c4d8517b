/*
 * Shows news items as rows with title, publish time, abstract and a thumbnail. Text fields pass
 * through AbStrUtil.parseEmpty before display, and each News picture path is appended to a fixed
 * server prefix and loaded by one AbImageLoader created with the adapter.
 */
package com.talrovo.cometolife.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbStrUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.bean.News;

import java.util.List;

public class NewCenterAdapter extends CommonAdapter<News> {

	/**
	 * One loader per adapter, created in the constructor and reused for every row's image.
	 */
	private AbImageLoader abImageLoader;
	public NewCenterAdapter(Context context, List<News> datas, int layoutId) {
		super(context, datas, layoutId);
		abImageLoader = AbImageLoader.newInstance(context);
	}

	@Override
	public void convert(ViewHolder holder, News t) {
		TextView tv_news_title = holder.getView(R.id.tv_news_title);
		TextView tv_news_date = holder.getView(R.id.tv_news_date);
		TextView tv_news_abstract = holder.getView(R.id.tv_news_abstract);
		ImageView iv_news_ic = holder.getView(R.id.iv_news_ic);
		
		tv_news_title.setText(AbStrUtil.parseEmpty(t.getTitle()));
		tv_news_date.setText(AbStrUtil.parseEmpty(t.getPublishTime()));
		tv_news_abstract.setText(AbStrUtil.parseEmpty(t.getAbstract_()));
		// getPicture() must be a path relative to the fixed base, since it is appended directly
		// after the prefix's trailing slash.
		abImageLoader.display(iv_news_ic, "http://203.0.113.12/comeonlife/"+t.getPicture());
	}

}
