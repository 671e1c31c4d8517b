/* Stand-in for the andbase library's AbFragment: a support Fragment base that can show or hide its content. */
package com.ab.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class AbFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResource();
	}

	/** 初始化资源，创建时调用，子类覆盖 */
	public void setResource() {
	}

	/** 显示内容 */
	public void showContentView() {
		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}

	/** 加载失败：收起内容，等待刷新 */
	public void showRefreshView() {
		if (getView() != null) {
			getView().setVisibility(View.GONE);
		}
	}
}
