/*
 * Password-recovery screen: it inflates activity_forgot_password and places a
 * ForgotPasswordFragment in activity_fragment_layout through BaseActivity.addFrag.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.ForgotPasswordFragment;

/**
 * 找回密码
 * 
 * */
public class ForgotPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		addFragment();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		addFrag(new ForgotPasswordFragment(), R.id.activity_fragment_layout);
	}
}
