/*
 * Starts a payment from a button click and reports the outcome as a toast. AlipayJoinGo runs
 * fiap.alipay on a new thread with fixed item text, amount "0.01" and a notify URL. It then posts
 * the returned Message to mHandler, which switches on msg.what and shows the toast.
 */
package com.lorrenia.alipayjoin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.talrovo.cometolife.R;

public class MainActivity extends Activity {

	Fiap fiap;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	public void AlipayJoinGo(View v) {
		fiap = new Fiap(this);
		// The payment call runs on a worker thread, and its result reaches the screen only through
		// mHandler.
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				// The returned Message must carry what as SDK_PAY_FLAG and obj as the raw result
				// String for the handler's first case to parse it.
				Message msg = fiap.alipay("商品名称", "该测试商品的详细描述", "0.01",
						0,"http://notify.msp.hk/notify.htm");
				mHandler.sendMessage(msg);
			}
		};
		//开始子线程
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * 接受支付宝返回的数据
	 */					
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Only the parsed status picks the toast: "9000" shows success, "8000" shows
				// pending, and anything else, including a null status, shows failure.
				String resultInfo = (String) msg.obj;
				//生成Result对象
				PayResult payResult = new PayResult(resultInfo);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					//支付成功
					Toast.makeText(MainActivity.this, "支付成功=========", Toast.LENGTH_SHORT).show();
				} else {
					//如果不成功，可能两钟情况：
					//1、交易结果确认中 8000
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MainActivity.this, "支付结果确认中==========", Toast.LENGTH_SHORT).show();
					//2、付款失败
					} else {
						Toast.makeText(MainActivity.this, "支付失败=============", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is joined into the text by string concatenation, so a null obj prints as
				// "null".
				Toast.makeText(MainActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};
}
