/*
 * Hosts an UpAddressFragment in the activity_fragment_layout container and inflates the up_address
 * menu; the fragment carries the screen's behaviour.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;
import android.view.Menu;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.UpAddressFragment;

/**
 * 修改地址
 * 
 * */
public class UpAddressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_address);

		// Runs after setContentView so the container view already exists.
		addFragment();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		addFrag(new UpAddressFragment(), R.id.activity_fragment_layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.up_address, menu);
		return true;
	}

}
