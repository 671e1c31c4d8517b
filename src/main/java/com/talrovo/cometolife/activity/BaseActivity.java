/*
 * Base screen class with helpers that put a support fragment into a container, either by adding it
 * or by replacing whatever is there.
 */
package com.talrovo.cometolife.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类
 * 
 * */
public class BaseActivity extends FragmentActivity {

	/**
	 * 返回View (不是泛型), 调用处如showAtLocation(findViewById(..), ..)才不会有歧义
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 添加fragment
	 */
	public void addFrag(Fragment fragment, int ids) {
		// A plain commit throws IllegalStateException once the activity's state has been saved, so
		// use this only before that point, such as from onCreate.
		getSupportFragmentManager().beginTransaction().add(ids, fragment)
				.commit();
	}

	/**
	 * 替换fragment (也可在界面停在后台时, 如收到广播后, 切换内容)
	 */
	public void replaceFrag(Fragment fragment, int ids) {
		getSupportFragmentManager().beginTransaction().replace(ids, fragment)
				.commitAllowingStateLoss();
	}
}
