/*
 * Feedback screen that only inflates activity_feedback and adds a FeedbackFragment into
 * activity_fragment_layout through BaseActivity.addFrag.
 */
package com.talrovo.cometolife.activity;

import android.os.Bundle;

import com.talrovo.cometolife.R;
import com.talrovo.cometolife.fragment.FeedbackFragment;

/**
 * 意见反馈
 * 
 * */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		addFragment();
	}

	/**
	 * 添加fragment
	 */
	private void addFragment() {
		addFrag(new FeedbackFragment(), R.id.activity_fragment_layout);
	}
}
