/*
 * Converts JSON strings to objects, or to lists of objects, through a new Gson instance on each
 * call.
 */
package com.talrovo.cometolife.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * json与对象的转换
 * 
 * */
public class GsonTools {

	/**
	 * json字符串转成对象
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(gsonString, cls);
	}

	/**
	 * json数组字符串转成对象的集合
	 */
	public static <T> List<T> changeGsonToList(String gsonString, Class<T> cls) {
		Gson gson = new Gson();
		// Because generics are erased, the List<cls> type is built at runtime; a raw List would
		// make Gson fill the list with maps instead of cls objects.
		return gson.fromJson(gsonString,
				TypeToken.getParameterized(List.class, cls).getType());
	}
}
