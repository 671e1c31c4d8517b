/*
 * Renders a RedDiscountBean in a red-packet list row: amount, rdpwd, date and state, plus a
 * days-left line built from two label views placed around the count.
 */
package com.talrovo.cometolife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.bean.RedDiscountBean;

import java.util.List;

/**
 * 
 *	红包信息的adapter
 *
 */

public class RedAdapter extends CommonAdapter<RedDiscountBean>{

	public RedAdapter(Context context, List<RedDiscountBean> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, RedDiscountBean t) {
		TextView red_money  = holder.getView(R.id.red_money);
		TextView red_pwd  = holder.getView(R.id.red_pwd);
		TextView red_date   = holder.getView(R.id.red_date);
		TextView red_count  = holder.getView(R.id.red_count);
		TextView red_state  = holder.getView(R.id.red_state);
		TextView textView6  = holder.getView(R.id.textView6);
		TextView textView8  = holder.getView(R.id.textView8);
		red_money.setText(""+t.getRdmoney());
		red_pwd.setText(t.getRdpwd());
		red_date.setText(t.getRdDate());
		red_state.setText(t.getRdstate());
		// Every branch writes all three of red_count, textView6 and textView8, because rows are
		// recycled. A count of 0 shows 已过期 with both labels blank. A count of 3 shows 还有, 3 and
		// 天到期.
		if(t.getRdCount() == 0){
			red_count.setText("已过期");
			textView6.setText("");
			textView8.setText("");
		}else{
			textView6.setText("还有");
			textView8.setText("天到期");
			red_count.setText(""+t.getRdCount());
		}
		// The state text gets the first color only when it equals 已使用 exactly; any other value,
		// null included, gets the second color.
		if("已使用".equals(t.getRdstate())){
			red_state.setTextColor(Color.parseColor("#5C5C5C"));
		}else{
			red_state.setTextColor(Color.parseColor("#F8B42C"));
		}
	}

}
