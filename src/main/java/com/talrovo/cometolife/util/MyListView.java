/*
 * A ListView that measures the height of all its rows instead of scrolling inside a fixed height.
 */
package com.talrovo.cometolife.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView (可放在其他滚动控件里)
 * 
 * */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field holds; AT_MOST lets
		// the list grow to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
