/*
 * Builds a Toast whose view is inflated from R.layout.custom_toast with the given text, and shows
 * it on demand.
 */
package com.talrovo.cometolife.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovo.cometolife.R;

/**
 * 自定义样式的Toast (圆角深色背景)
 * 
 * */
public class CustomToast {

	private Toast mToast;

	public CustomToast(Context context, String text, int duration) {
		// A null parent means the layout's root is inflated without parent layout params.
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_toast, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(text);
		mToast = new Toast(context);
		mToast.setDuration(duration);
		mToast.setView(view);
	}

	public void show() {
		mToast.show();
	}
}
