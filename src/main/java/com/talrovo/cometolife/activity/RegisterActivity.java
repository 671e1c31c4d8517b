/*
 * Registration screen that inflates activity_register and adds a RegisterFagment into
 * register_frag_id through BaseActivity.addFrag.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.RegisterFagment;

/**
 * 注册
 * 
 * */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		addFragment();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		addFrag(new RegisterFagment(), R.id.register_frag_id);
	}
}
