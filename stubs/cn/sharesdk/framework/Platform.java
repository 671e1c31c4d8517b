/* Stand-in for ShareSDK's Platform (one social network): share() takes the content, logs it and
 * reports the share done on the listener at once; no social network is reached. */
package cn.sharesdk.framework;

import android.util.Log;

public class Platform {

	private String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", name + ": " + params.title + " / " + params.text + " / " + params.url
				+ " / " + params.imageUrl);
		if (listener != null) {
			listener.onComplete(this);
		}
	}

	/** The content of one share. */
	public static class ShareParams {
		private String text;
		private String title;
		private String imageUrl;
		private String url;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
