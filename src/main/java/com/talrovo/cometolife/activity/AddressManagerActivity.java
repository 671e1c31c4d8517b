/*
 * Hosts an AddressManagerFragment in the activity's fragment container and, when Back is pressed,
 * sends a placeBroadercast broadcast before closing the screen.
 */
package com.talrovo.cometolife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.AddressManagerFragment;

public class AddressManagerActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressmar);
		addFragment();
	}

	private void addFragment()
	{
		addFrag(new AddressManagerFragment(), R.id.activity_fragment_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the Back key gets special handling; the method returns false for every key, so it
		// never reports a key as consumed.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK: 
			Intent intent= new Intent("placeBroadercast");
			sendBroadcast(intent);
			finish(); 

			break;
		}
		return false;
	}

}
