/* Stand-in for the andbase library's AbStrUtil: the string checks the app calls. */
package com.ab.util;

public class AbStrUtil {

	/** null 或只含空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11 位、以 1 开头的手机号 */
	public static Boolean isMobileNo(String str) {
		return str.matches("1\\d{10}");
	}

	/** 全部由数字组成 */
	public static Boolean isNumber(String str) {
		return str.matches("\\d+");
	}

	/** null 或 "null" 变为 "" */
	public static String parseEmpty(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}
}
