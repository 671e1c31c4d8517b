/*
 * Shows the amount due for one order and pays it through Alipay. The confirm button calls pay,
 * which runs Fiap.alipay on a new thread because Fiap must run off the main thread, then posts the
 * returned Message to mHandler. mHandler reads the resultStatus, and 9000 leads to addPayRecord.
 * That posts the order id, amount, pay way and any coupon to the server, and opens
 * PaySucceedActivity when the reply's msg is 4000. The order id, amount and optional coupon come
 * from the starting Intent in onCreate.
 */
package com.talrovo.cometolife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.lorrenia.alipayjoin.Fiap;
import com.lorrenia.alipayjoin.PayResult;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.Constant;
import com.talrovo.cometolife.bean.RedDiscountBean;
import com.talrovo.cometolife.interf.InPay;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面：用支付宝支付订单，支付成功后提交支付记录
 */
public class PaymentActivity extends BaseActivity implements OnClickListener, InPay {
	/**
	 * Must equal the what value Fiap.alipay sets (1), or handleMessage ignores the result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private Button activity_back;
	private TextView activity_title;
	private RelativeLayout activity_title_id;
	private TextView paytxt_need;
	private Button paybtn_affirm;

	/** 订单id **/
	private int orderid;
	/** 需支付的金额 **/
	private int orderMoney;
	/** 使用的优惠券，可能为空 **/
	private RedDiscountBean redDiscountBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		Intent intent = getIntent();
		// OrderGroups must be present as an Integer; unboxing a missing extra (null) throws
		// NullPointerException.
		orderid = (Integer) intent.getSerializableExtra("OrderGroups");
		// An integer amount in yuan, 0 when the extra is missing; the same value is shown, sent to
		// Alipay and recorded on the server.
		orderMoney = intent.getIntExtra("pay_orderMoney", 0);
		redDiscountBean = (RedDiscountBean) intent.getSerializableExtra("RedDiscountBean");
		init();
	}

	private void init() {
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("支付");
		paytxt_need = (TextView) findViewById(R.id.paytxt_need);
		paytxt_need.setText("需支付：\uffe5" + orderMoney + "元");
		paybtn_affirm = (Button) findViewById(R.id.paybtn_affirm);
		paybtn_affirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the title bar or the back button closes the screen without paying.
		case R.id.activity_title_id:
		case R.id.activity_back:
			finish();
			break;
		case R.id.paybtn_affirm:
			pay();
			break;
		}
	}

	/**
	 * 支付宝支付（子线程）
	 */
	@Override
	public void pay() {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the amount is sent as the int's decimal text, e.g. 25
				// becomes "25", and the notify URL is built from Constant.IPADDRESS.
				Message msg = new Fiap(PaymentActivity.this).alipay("快来生活订单",
						"快来生活洗鞋订单" + orderid, "" + orderMoney, orderid,
						Constant.IPADDRESS + "back/trade/alipayNotify.action");
				// mHandler is bound to the main looper, so the toasts and the HTTP call in
				// handleMessage run on the UI thread.
				mHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}

	/**
	 * 接受支付宝返回的数据
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// Any status other than 9000 or 8000, including null when the key is missing,
				// falls to the failure toast.
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功，提交支付记录
					addPayRecord();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					CustomToast ct = new CustomToast(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
					ct.show();
				} else {
					CustomToast ct = new CustomToast(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT);
					ct.show();
				}
			}
		}
	};

	/**
	 * 添加支付记录
	 */
	private void addPayRecord() {
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("payRecord.orders.id", String.valueOf(orderid));
		// Coupon fields are sent only when a RedDiscountBean was passed in; otherwise the record
		// carries just the order, pay way and money.
		if (redDiscountBean != null) {
			params.put("useId", String.valueOf(redDiscountBean.getId()));
			params.put("useType", redDiscountBean.getType());
		}
		params.put("payRecord.payWay", "支付宝");
		params.put("payRecord.money", String.valueOf(orderMoney));
		// 添加支付记录的请求地址
		String url = "http://203.0.113.12/comeonlife/back/trade/addPayRecord.action";

		MyApplication.mAbHttpUtil.post(this, url, params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
				// Any exception from showing the progress dialog is ignored, so the request still
				// goes ahead.
				try {
					// 提示框
					AbProgressDialogFragment2.showProgressDialog2(PaymentActivity.this, 0, "正在支付...");
				} catch (Exception e) {
				}
			}

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// An empty body does nothing, and a msg other than 4000 or 4050 gives the user no
				// feedback.
				if (!"".equals(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						if ("4000".equals(obj.getString("msg"))) {
							// 跳转支付成功界面
							startActivity(new Intent(PaymentActivity.this, PaySucceedActivity.class));
							// Finishing removes the payment screen, so Back from the success
							// screen does not return here.
							finish();
						} else if ("4050".equals(obj.getString("msg"))) {
							CustomToast ct = new CustomToast(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT);
							ct.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Status 600 gets the network-connection toast; every other failure shows the
				// generic failure toast.
				if (statusCode == 600) {
					Toast.makeText(PaymentActivity.this, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
				} else {
					CustomToast ct = new CustomToast(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT);
					ct.show();
				}
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				try {
					// 移除提示框
					AbDialogUtil.removeDialog(PaymentActivity.this);
				} catch (Exception e) {
				}
			}
		});
	}
}
