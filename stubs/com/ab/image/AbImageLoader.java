/* Stand-in for the andbase library's AbImageLoader: fetches a picture over HTTP on a worker thread and shows it in an ImageView. */
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class AbImageLoader {

	/** 每个 ImageView 最后要显示的地址(列表行复用时只显示最后一次请求的图片) */
	private final Map<ImageView, String> lastUrls = new WeakHashMap<ImageView, String>();

	public AbImageLoader(Context context) {
	}

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader(context);
	}

	/** 下载 url 的图片并显示在 imageView 中；失败时保持原图 */
	public void display(final ImageView imageView, final String url) {
		lastUrls.put(imageView, url);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != 200) {
						conn.disconnect();
						return;
					}
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(lastUrls.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
