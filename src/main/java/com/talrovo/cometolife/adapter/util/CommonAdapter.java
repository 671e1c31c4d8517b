/*
 * Generic list adapter over a caller-owned List. getView gets a recycled or new ViewHolder for the
 * row layout, then hands it to the subclass's convert together with that row's item. The list is
 * held by reference and not copied, so after changing it the caller must call
 * notifyDataSetChanged. getItemId is simply the position.
 */
package com.talrovo.cometolife.adapter.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的adapter，子类只需实现convert绑定一行数据
 * 
 * */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private List<T> mDatas;
	private int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public List<T> getDatas() {
		return mDatas;
	}

	/**
	 * 绑定一行的数据
	 */
	public abstract void convert(ViewHolder holder, T t);
}
