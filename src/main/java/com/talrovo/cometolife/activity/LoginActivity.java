/*
 * Starts the push service and, only on a fresh start, places the fragment from
 * MyApplication.getLoginFragment() into login_frag_id.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;

public class LoginActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logins);
		PushManager.getInstance().initialize(this.getApplicationContext());
		PushManager.getInstance().turnOnPush(LoginActivity.this);	

		// This is skipped when state is restored, because the fragment manager brings back the
		// fragment already added and adding again would create a second copy.
		if (savedInstanceState == null) {
			addFrag(MyApplication.getLoginFragment(), R.id.login_frag_id);
		}

	}

	/**
	 * 添加fragment
	 */
	public void addFrag(Fragment fragment, int ids)
	{
		getSupportFragmentManager().beginTransaction()
				.add(ids, fragment).commit();
	}

}
