/*
 * Checks the server for a newer build and, if the user agrees, downloads and installs it.
 * checkUpdate compares the reply's versionCode with the installed one. A higher value stores
 * downloadUrl and opens a notice dialog, whose confirm button shows a progress dialog and starts
 * downloadApk on a new thread. That thread writes the file and reports through mHandler on the
 * main thread, which updates the bar, installs, or shows the failure message. progress, apkFile
 * and cancelUpdate are shared by the two threads.
 */
package com.talrovo.cometolife.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.Constant;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：服务器上的版本比当前安装的新时，下载安装包并交给系统安装
 */
public class UpdateManager {
	/** 下载中 **/
	private static final int DOWNLOAD = 1;
	/** 下载结束 **/
	private static final int DOWNLOAD_FINISH = 2;
	/** 下载失败 **/
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private String downloadUrl;
	/** 下载的安装包 **/
	private File apkFile;
	/**
	 * Written by the download thread before each DOWNLOAD message and read when the handler runs,
	 * so the bar shows the latest value at that moment.
	 */
	private int progress;
	/**
	 * Set by the Cancel button on the main thread and tested before each read on the download
	 * thread.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// DOWNLOAD_FINISH is sent only when the loop ended without a cancel, so a
				// cancelled download is never installed.
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				new CustomToast(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查软件是否有更新版本
	 */
	public void checkUpdate() {
		String url = Constant.IPADDRESS + "back/trade/getNewestVersion.action";
		MyApplication.mAbHttpUtil.post(mContext, url, new AbRequestParams(), new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Only a strictly higher server versionCode offers an update, e.g. server 12
					// against installed 12 shows the up-to-date toast.
					if (obj.getInt("versionCode") > versionCode) {
						downloadUrl = obj.getString("downloadUrl");
						showNoticeDialog(obj.getString("versionName"));
					} else {
						new CustomToast(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					Toast.makeText(mContext, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 提示有新版本
	 */
	private void showNoticeDialog(String versionName) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("发现新版本 " + versionName + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 显示下载进度并开始下载
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).create();
		// Not cancelable, so Back cannot close it; it closes through Cancel, finish or failure.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/**
	 * 下载安装包（子线程）
	 */
	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// A fixed name in the app's external files directory, so each download overwrites the
			// previous file.
			apkFile = new File(mContext.getExternalFilesDir(null), "cometolife.apk");
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[4096];
			int num;
			// cancelUpdate is tested before every read, so Cancel stops the loop within one
			// 4096-byte chunk.
			while (!cancelUpdate && (num = is.read(buf)) != -1) {
				fos.write(buf, 0, num);
				count += num;
				// The long multiply keeps large files from overflowing int, e.g. 30,000,000 bytes
				// times 100 still divides to a correct percent of the Content-Length.
				progress = (int) (count * 100L / length);
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			fos.close();
			is.close();
			conn.disconnect();
			// After a cancel no message is sent, because the Cancel button already dismissed the
			// dialog.
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any URL, network or file error dismisses the dialog through DOWNLOAD_FAIL and shows
			// the failure toast.
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
