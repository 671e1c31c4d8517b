/*
 * Gson fills city and list by field name; a key missing from the JSON leaves its field null.
 */
package com.talrovo.cometolife.bean;

import java.util.List;

/**
 * 城市及其下的区 (Gson解析)
 * 
 * */
public class City {

	private String city;
	private List<District> list;

	public String getCity() {
		return city;
	}

	public List<District> getList() {
		return list;
	}
}
