/* Stand-in for the andbase library's AbHttpUtil: form POST over HttpURLConnection on a worker thread, answers on the main thread. */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AbHttpUtil {

	private static AbHttpUtil instance;

	private int timeout = 10000;

	public static AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	/** 连接和读取的超时时间(毫秒) */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 以表单方式 POST 请求 url。onStart 立即调用；应答在主线程回调：
	 * HTTP 200 时 onSuccess，否则 onFailure(600 无法连接 / 601 超时 / HTTP 状态码)，最后 onFinish。
	 */
	public void post(Context context, final String url, final AbRequestParams params,
			final AbStringHttpResponseListener listener) {
		listener.onStart();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				int code;
				String content;
				Throwable error = null;
				try {
					byte[] body = params.toFormBody().getBytes("UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					content = in == null ? "" : read(in);
					conn.disconnect();
					if (code != 200) {
						error = new Exception("服务器错误(" + code + ")");
					}
				} catch (SocketTimeoutException e) {
					code = 601;
					content = "连接超时";
					error = new Exception(content, e);
				} catch (IOException e) {
					code = 600;
					content = "无法连接网络";
					error = new Exception(content, e);
				}
				final int fCode = code;
				final String fContent = content;
				final Throwable fError = error;
				handler.post(new Runnable() {
					public void run() {
						if (fCode == 200) {
							listener.onSuccess(fCode, fContent);
						} else {
							listener.onFailure(fCode, fContent, fError);
						}
						listener.onFinish();
					}
				});
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
