/*
 * Screen that only hosts an AddAddressFragment: after inflating activity_add_address it adds the
 * fragment to activity_fragment_layout through BaseActivity.addFrag.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.AddAddressFragment;

/**
 * 添加地址
 * 
 * */
public class AddAddressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		addFragment();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		addFrag(new AddAddressFragment(), R.id.activity_fragment_layout);
	}
}
