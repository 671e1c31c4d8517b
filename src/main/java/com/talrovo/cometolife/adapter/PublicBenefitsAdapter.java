/*
 * Fills a public-benefit list row from a Publics bean. The title, publish time and abstract go to
 * text views through AbStrUtil.parseEmpty, and one shared AbImageLoader loads the picture into the
 * icon.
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
import com.talrovo.cometolife.bean.Constant;
import com.talrovo.cometolife.bean.Publics;

import java.util.List;

/**
 * 
 *	公益服务信息的适配器
 *
 */

public class PublicBenefitsAdapter extends CommonAdapter<Publics>{
	
	/**
	 * Created once per adapter in the constructor and reused for every row.
	 */
	private AbImageLoader abImageLoader;
	
	public PublicBenefitsAdapter(Context context, List<Publics> datas,int layoutId) {
		super(context, datas, layoutId);
		abImageLoader = AbImageLoader.newInstance(context);
	}

	@Override
	public void convert(ViewHolder holder, Publics t) {
		
		TextView tv_pu_title = holder.getView(R.id.tv_pu_title);
		TextView tv_pu_date = holder.getView(R.id.tv_pu_date);
		TextView tv_pu_abstract = holder.getView(R.id.tv_pu_abstract);
		ImageView iv_pu_ic = holder.getView(R.id.iv_pu_ic);
		
		tv_pu_title.setText(AbStrUtil.parseEmpty(t.getTitle()));
		tv_pu_date.setText(AbStrUtil.parseEmpty(t.getPublishTime()));
		tv_pu_abstract.setText(AbStrUtil.parseEmpty(t.getAbstract_()));
		
		// HEAD already ends with a slash, so the picture should be a relative path: "pic/1.jpg"
		// becomes HEAD followed by "pic/1.jpg".
		abImageLoader.display(iv_pu_ic, Constant.HEAD+t.getPicture());
		
	}

}
