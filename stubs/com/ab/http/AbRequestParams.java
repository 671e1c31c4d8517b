/* Stand-in for the andbase library's AbRequestParams: the form fields of a request, kept in the order they were put. */
package com.ab.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/** 添加参数；同名参数再次添加时替换原值 */
	public void put(String key, String value) {
		params.put(key, value);
	}

	/** 编码为 application/x-www-form-urlencoded 格式(UTF-8)，null 值编码为空 */
	String toFormBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
			if (e.getValue() != null) {
				sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
