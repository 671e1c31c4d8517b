/*
 * Extracts the text between "resultStatus={" and the next "}", e.g. "resultStatus={9000};..."
 * yields 9000; without that key the status stays null.
 */
package com.lorrenia.alipayjoin;

/**
 * 解析支付宝返回的结果：resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String resultInfo) {
		String key = "resultStatus={";
		int start = resultInfo.indexOf(key);
		if (start != -1) {
			start += key.length();
			resultStatus = resultInfo.substring(start, resultInfo.indexOf("}", start));
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
