/*
 * Serves a ViewPager from a list of fragments: page n is the list's nth fragment and the page
 * count is the list size. The list is held by reference, not copied.
 */
package com.talrovo.cometolife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> mListFrag;
	
	public ViewPagerAdapter(FragmentManager fm,List<Fragment> listFrag) {
		super(fm);
		mListFrag=listFrag;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFrag.get(position);
	}

	@Override
	public int getCount() {
		return mListFrag.size();
	}

}
