/* Stand-in for ShareSDK's PlatformActionListener: told when a Platform stand-in has done a share. */
package cn.sharesdk.framework;

public interface PlatformActionListener {

	void onComplete(Platform platform);
}
