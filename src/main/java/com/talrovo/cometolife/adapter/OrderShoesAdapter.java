/*
 * Fills each row of an order's shoe list through the CommonAdapter base, which hands convert a
 * holder and one OrderShoesNum item. Each row shows a name, a quantity with a suffix, and a money
 * amount with currency marks.
 */
package com.talrovo.cometolife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.bean.OrderShoesNum;

import java.util.List;

/**
 *	订单鞋数显示
 */
public class OrderShoesAdapter extends CommonAdapter<OrderShoesNum> {

	public OrderShoesAdapter(Context context, List<OrderShoesNum> datas,
			int layoutId) {
		super(context, datas, layoutId);
		
	}

	@Override
	public void convert(ViewHolder holder, OrderShoesNum t) {
		TextView order_shoes_type = holder.getView(R.id.order_shoes_type);
		TextView order_shoes_num = holder.getView(R.id.order_shoes_num);
		TextView order_shoes_moneyName = holder.getView(R.id.order_shoes_moneyName);
		TextView order_shoes_money = holder.getView(R.id.order_shoes_money);
		
		order_shoes_type.setText(t.getsName());
		order_shoes_num.setText(t.getsNum()+"\u53cc");
		order_shoes_money.setText("\uffe5"+t.getsMoney()+"\u5143");
		// A row whose name equals this literal gets the accent quantity colour and the total
		// label. The money colour is then picked from that label text, so it changes exactly when
		// this branch is taken.
		if("\u978b\u6570".equals(t.getsName())){
			order_shoes_num.setTextColor(Color.parseColor("#F8B42C"));
			order_shoes_moneyName.setText("\u603b\u989d");
		}else{
			order_shoes_num.setTextColor(Color.parseColor("#5C5C5C"));
			order_shoes_moneyName.setText("\u91d1\u989d");
		}
		if("\u603b\u989d".equals(order_shoes_moneyName.getText().toString())){
			order_shoes_money.setTextColor(Color.parseColor("#FF2728"));
		}else{
			order_shoes_money.setTextColor(Color.parseColor("#5C5C5C"));
		}
		
	}

}
