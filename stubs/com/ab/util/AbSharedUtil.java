/* Stand-in for the andbase library's AbSharedUtil: values kept in the library's own preferences file "ab_shared". */
package com.ab.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AbSharedUtil {

	private static final String SHARED_NAME = "ab_shared";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 没有保存过时返回 null */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
