/*
 * Binds each RedDiscountBean to a row showing amount, code, date, state and the days left before
 * expiry. A day count of 0 replaces the countdown with the expired label and blanks the two views
 * around it, and the state text is gray when it equals the used label and orange otherwise.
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

//红包
public class DiscountAdapter extends CommonAdapter<RedDiscountBean> {

	public DiscountAdapter(Context context, List<RedDiscountBean> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, RedDiscountBean t) {
		TextView discount_money = holder.getView(R.id.discount_money);//红包价格
		TextView discount_pwd = holder.getView(R.id.discount_pwd);//红包口令
		TextView discount_date = holder.getView(R.id.discount_date);//红包时间
		TextView discount_count = holder.getView(R.id.discount_count);//红包还有几天到期
		TextView discount_state = holder.getView(R.id.discount_state);//红包状态(未使用，已使用，已过期)
		TextView textView6 = holder.getView(R.id.textView6);
		TextView textView8 = holder.getView(R.id.textView8);
		
		discount_money.setText(""+t.getRdmoney()); 
		discount_pwd.setText(t.getRdpwd());
		discount_date.setText(t.getRdDate());
		discount_state.setText(t.getRdstate());
		// With getRdCount() 0 the row shows only the expired label; with 5 the three views read
		// the prefix, 5 and the suffix text.
		if(t.getRdCount() == 0){
			discount_count.setText("已过期");
			textView6.setText("");
			textView8.setText("");
		}else{
			textView6.setText("还有");
			textView8.setText("天到期");
			discount_count.setText(""+ t.getRdCount());
		}
		// Comparing from the constant side sends a null state to the orange branch instead of
		// throwing.
		if("已使用".equals(t.getRdstate())){
			discount_state.setTextColor(Color.parseColor("#5C5C5C"));
		}else{
			discount_state.setTextColor(Color.parseColor("#F8B42C"));
		}
	}
}
