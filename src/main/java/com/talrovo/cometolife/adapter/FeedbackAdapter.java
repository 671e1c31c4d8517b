/*
 * Binds each FeedbackBean to a list row by copying its content and time strings into two text
 * views, leaving the row's image view as the layout defines it.
 */
package com.talrovo.cometolife.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.bean.FeedbackBean;

import java.util.List;

public class FeedbackAdapter extends CommonAdapter<FeedbackBean> {

	public FeedbackAdapter(Context context, List<FeedbackBean> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, FeedbackBean t) {
		TextView feed_item_content = holder.getView(R.id.feed_item_content);
		TextView feed_item_time = holder.getView(R.id.feed_item_time);
		ImageView view = holder.getView(R.id.feed_item_entrance);
		
		feed_item_content.setText(t.getFeedContent());
		feed_item_time.setText(t.getFeedTime());
	}
}
