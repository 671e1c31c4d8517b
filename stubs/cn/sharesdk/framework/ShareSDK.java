/* Stand-in for ShareSDK's ShareSDK entry class (social share service): nothing is started or
 * stopped, no social network is reached; it hands out the Platform stand-ins. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
