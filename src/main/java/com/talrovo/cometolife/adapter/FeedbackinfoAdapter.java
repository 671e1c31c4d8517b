/*
 * Renders a feedback thread, one FeedbackBean per row, with content, time and a speaker label. The
 * first row is labeled as the feedback itself; later rows use getIsName() to choose between the
 * user label in blue and the customer-service label in red.
 */
package com.talrovo.cometolife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.bean.FeedbackBean;

import java.util.List;

public class FeedbackinfoAdapter extends CommonAdapter<FeedbackBean>{

	public FeedbackinfoAdapter(Context context, List<FeedbackBean> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, FeedbackBean t) {
		TextView feed_item_content = holder.getView(R.id.feedinfo_item_content);
		TextView feed_item_time = holder.getView(R.id.feedinfo_item_time);
		TextView feedinfo_item_name = holder.getView(R.id.feedinfo_item_name);
		
		feed_item_content.setText(t.getFeedContent());
		feed_item_time.setText(t.getFeedTime());
		
		// Position is tested before getIsName(), so row 0 gets the feedback label even if its flag
		// is true.
		if(holder.getPosition() == 0){
			feedinfo_item_name.setText("反馈内容：");
			feedinfo_item_name.setTextColor(Color.parseColor("#5AA3E8"));
		}else if(t.getIsName()){//true 我
			feedinfo_item_name.setText("我：");
			feedinfo_item_name.setTextColor(Color.parseColor("#5AA3E8"));
		}else{
			feedinfo_item_name.setText("客服：");
			feedinfo_item_name.setTextColor(Color.RED);
		}
	}
}
