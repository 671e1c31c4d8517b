/*
 * Inflates a row layout once and caches its child views by id. get reuses the holder stored in a
 * recycled row's tag or inflates a new one, and records the current position in both cases.
 */
package com.talrovo.cometolife.adapter.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的ViewHolder，缓存一行里查找过的控件
 * 
 * */
public class ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// get relies on this tag, so any row passed back as convertView must have been inflated by
		// this class.
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的ViewHolder，有复用的行则复用
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过id取得控件
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		// A lookup that finds nothing stores null, which counts as missing, so the search repeats
		// on the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public int getPosition() {
		return mPosition;
	}
}
