/*
 * Short-lived unbound service that, when created, posts one request for a province's street list
 * and caches the reply in shared preferences. onCreate takes the shared HTTP helper from the
 * application and starts the request. The listener stores the raw text under "address" and sets
 * "isLoadAddress" only when the reply is not the listed msg reply and parses as a JSON array. The
 * service stops itself when the request finishes.
 */
package com.talrovo.cometolife.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.talrovo.cometolife.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 该类用于下载所有地址，下载完成后保存到本地
 * 
 */
public class DowdLoadAllPlaceService extends Service {

	private AbHttpUtil abHttpUtil; 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 服务创建时执行
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		abHttpUtil = MyApplication.getmAbHttpUtil();
		// 获取所有地址
		doPost();
	}

	/**
	 * 该方法用于下载所有地址
	 */
	private void doPost() {
		// 建立http请求
		AbRequestParams params = new AbRequestParams();
		// 请求内容
		params.put("street.province", "上海");

		abHttpUtil.post(this, "http://203.0.113.12/comeonlife/back/trade/queryStreets.action",
				params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// Stops the service once the request ends, so a new start is needed to download
				// again.
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				if (!"{\"msg\":\"4050\"}".equals(content)) {
					try {
						// 校验返回内容是否为JSON数组
						new JSONArray(content);
						// The text is stored before the flag is set, and a parse exception skips
						// both writes.
						AbSharedUtil.putString(
								DowdLoadAllPlaceService.this
										.getApplicationContext(),
								"address", content);
						AbSharedUtil.putBoolean(
								DowdLoadAllPlaceService.this
										.getApplicationContext(),
								"isLoadAddress", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
