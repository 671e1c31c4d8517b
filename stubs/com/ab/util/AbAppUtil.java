/* Stand-in for the andbase library's AbAppUtil: stops a service of this app by class name. */
package com.ab.util;

import android.content.Context;
import android.content.Intent;

public class AbAppUtil {

	public static void stopRunningService(Context context, String className) {
		context.stopService(new Intent().setClassName(context, className));
	}
}
