/* Stand-in for the andbase library's AbActivity: a plain FragmentActivity base (the app uses only FragmentActivity members). */
package com.ab.activity;

import android.support.v4.app.FragmentActivity;

public class AbActivity extends FragmentActivity {
}
