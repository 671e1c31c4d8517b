/*
 * Base fragment over AbFragment that leaves resource setup empty and offers helpers to switch
 * between the content view and the refresh view.
 */
package com.talrovo.cometolife.fragment.util;

import android.os.Handler;

import com.ab.fragment.AbFragment;

/**
 * Fragment基类
 *
 */
public class MyAbFragment extends AbFragment {
	
	/**
	 * 初始化资源.
	 */
	@Override
	public void setResource() {
	}
	
	public void showContent() { 
        // Waits one second (1000 ms) before showing content; the Handler posts to the calling
        // thread, which needs a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showContentView();
            }
        }, 1000); 
    } 


	public void showFailure() {
		// Skips the refresh view once the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			showRefreshView();
		}
	}
	
	 
}
