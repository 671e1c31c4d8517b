package com.lorrenia.alipayjoin;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼好订单信息交给支付宝SDK，返回SDK的结果（须在子线程中调用）
 */
public class Fiap {

	private static final int SDK_PAY_FLAG = 1;

	private Activity mActivity;

	public Fiap(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param orderId 订单号
	 * @param notifyUrl 服务器异步通知地址
	 * @return what为1，obj为支付宝返回的结果字符串
	 */
	public Message alipay(String subject, String body, String price, int orderId, String notifyUrl) {
		String orderInfo = "out_trade_no=\"" + orderId + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\"";
		PayTask alipay = new PayTask(mActivity);
		String result = alipay.pay(orderInfo, true);

		Message msg = new Message();
		msg.what = SDK_PAY_FLAG;
		msg.obj = result;
		return msg;
	}
}
