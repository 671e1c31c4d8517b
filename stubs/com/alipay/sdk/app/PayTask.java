/* Stand-in for the Alipay SDK's PayTask (billing): no payment service is reached and every order
 * comes back unpaid, as if the user had cancelled (resultStatus 6001). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Takes the order and answers with the SDK's result string.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={\u7528\u6237\u53d6\u6d88};result={}";
	}
}
