/*
 * Hosts a PlaceAnOrderFragment in the activity_fragment_layout container through
 * BaseActivity.addFrag once the layout is set; the fragment does the screen's work.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.PlaceAnOrderFragment;

/**
 * 下单
 * 
 * */
public class PlaceAnOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_an_order);
		addFragment();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		addFrag(new PlaceAnOrderFragment(), R.id.activity_fragment_layout);
	}
}
