/*
 * Binds one OrderStateData per list row into five text views: date, time, state and two data
 * fields. The second data field doubles as a phone number, because tapping it opens the dialer on
 * its text. Row 0 takes highlight colors chosen by its first data field, and every other row is
 * reset to the default grey.
 */
package com.talrovo.cometolife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.bean.OrderStateData;

import java.util.List;

/**
 * 
 * 订单状态信息的adpter
 *
 * */

public class OrderStateAdapter extends CommonAdapter<OrderStateData>{
	
	/**
	 * The context passed to the constructor, kept so the click handler can start the dial
	 * activity.
	 */
	private Context mContext;
	
	public OrderStateAdapter(Context context, List<OrderStateData> datas,int layoutId) {
		super(context, datas, layoutId);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, final OrderStateData t) {
		// The two views read inside the click listener are final so the anonymous class can
		// capture them.
		final TextView order_orderdate = holder.getView(R.id.order_orderdate);
		TextView  order_ordertime = holder.getView(R.id.order_ordertime);
		TextView  order_orderstate = holder.getView(R.id.order_orderstate);
		TextView  order_order_data = holder.getView(R.id.order_order_data);
		final TextView  order_order_data2 = holder.getView(R.id.order_order_data2);
		if (t != null) {
			order_orderdate.setText(t.getsDate());
			order_ordertime.setText(t.getStime());
			order_orderstate.setText(t.getsState());
			order_order_data.setText(t.getSdata());
			order_order_data2.setText(t.getSdata2());
			// A new listener is set on every bind, so a recycled row dials its current text rather
			// than an earlier row's. The number is read from the view at click time: the text
			// "12345" gives the URI "tel:12345". ACTION_DIAL only opens the dialer with the number
			// filled in, and the user still places the call.
			order_order_data2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(mContext != null){
						Uri uri = Uri.parse("tel:"+order_order_data2.getText().toString());  
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						mContext.startActivity(intent);
					}
				}
			});
			
		}
		// Only the first row is recolored. If its first data field is exactly 送件服务, the two data
		// fields turn green; otherwise every field is blue. Other rows get the layout's grey back,
		// as a recycled view may have been the first row.
		if (holder.getPosition() == 0) {
			if ("送件服务".equals(t.getSdata())) {
				order_orderdate.setTextColor(Color.parseColor("#5AA3E8"));
				order_ordertime.setTextColor(Color.parseColor("#5AA3E8"));
				order_orderstate.setTextColor(Color.parseColor("#5AA3E8"));
				order_order_data.setTextColor(Color.parseColor("#9EC716"));
				order_order_data2.setTextColor(Color.parseColor("#9EC716"));
			}else {
				order_orderdate.setTextColor(Color.parseColor("#5AA3E8"));
				order_ordertime.setTextColor(Color.parseColor("#5AA3E8"));
				order_orderstate.setTextColor(Color.parseColor("#5AA3E8"));
				order_order_data.setTextColor(Color.parseColor("#5AA3E8"));
				order_order_data2.setTextColor(Color.parseColor("#5AA3E8"));
			}
		} else {
			order_orderdate.setTextColor(Color.parseColor("#FF5C5C5C"));
			order_ordertime.setTextColor(Color.parseColor("#FF5C5C5C"));
			order_orderstate.setTextColor(Color.parseColor("#FF5C5C5C"));
			order_order_data.setTextColor(Color.parseColor("#FF5C5C5C"));
			order_order_data2.setTextColor(Color.parseColor("#FF5C5C5C"));
		}
		
	}

}
