/*
 * Confirmation screen shown after a payment. Its three exits, the header area, the back button and
 * the complete button, each send a broadcast with the action "proceedBroadcast" and then close the
 * screen. Any receiver registered for that action is notified whichever exit the user takes.
 */
package com.talrovo.cometolife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovo.cometolife.R;

public class PaySucceedActivity extends BaseActivity implements OnClickListener {
	private Button activity_back;
	private TextView activity_title;
	private RelativeLayout activity_title_id;
	private TextView paytxt_prompt;
	private Button paybtn_complete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_succeed);
		init();
	}

	/**
	 * Sets the header title and routes all three exits to onClick.
	 */
	private void init() {
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("支付");
		paytxt_prompt = (TextView) findViewById(R.id.paytxt_prompt);
		paybtn_complete = (Button) findViewById(R.id.paybtn_complete);
		paybtn_complete.setOnClickListener(this);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pay_succeed, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_id:
		{
			// The broadcast is sent before finish(), so listeners hear it while this screen is
			// still closing. The back button and the complete button below repeat the same two
			// steps.
			Intent intent = new Intent("proceedBroadcast");
			sendBroadcast(intent);
			finish();
		}
			break;
		case R.id.activity_back:
		{
			Intent intent = new Intent("proceedBroadcast");
			sendBroadcast(intent);
			finish();
			break;
		}
		case R.id.paybtn_complete:
		{
			Intent intent = new Intent("proceedBroadcast");
			sendBroadcast(intent);
			finish();
			break;
		}
		}
	}
}
