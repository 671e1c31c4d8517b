/*
 * Wraps a share popup: Share fills ShareParams and registers this object as the popup's platform
 * listener, and onComplete shows a success toast and dismisses the popup.
 */
package com.talrovo.cometolife.util;

import android.app.Activity;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.kuailai_share.SharePopupWindow;

/**
 * 把分享内容交给分享弹窗，分享完成后提示并关闭弹窗
 */
public class ShareUtil implements PlatformActionListener {

	private SharePopupWindow share;
	private Activity activity;

	public ShareUtil(SharePopupWindow share, Activity activity) {
		this.share = share;
		this.activity = activity;
	}

	/**
	 * @param text 分享的文字
	 * @param imageUrl 分享的图片地址
	 * @param title 分享的标题
	 * @param url 分享的链接
	 */
	public void Share(String text, String imageUrl, String title, String url) {
		ShareParams params = new ShareParams();
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setTitle(title);
		params.setUrl(url);
		// Only stores the params and the listener on the popup; no share is sent from this method.
		share.setShareParams(params);
		// Without this registration onComplete would never be called for this popup.
		share.setPlatformActionListener(this);
	}

	@Override
	public void onComplete(Platform platform) {
		CustomToast ct = new CustomToast(activity, "分享成功", Toast.LENGTH_SHORT);
		ct.show();
		// Dismissing after the toast closes the popup once the share has finished.
		share.dismiss();
	}
}
