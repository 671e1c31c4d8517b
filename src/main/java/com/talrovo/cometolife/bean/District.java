/*
 * One district and its street names; as in City, a missing JSON key leaves the field null.
 */
package com.talrovo.cometolife.bean;

import java.util.List;

/**
 * 区及其下的街道 (Gson解析)
 * 
 * */
public class District {

	private String district;
	private List<String> list;

	public String getDistrict() {
		return district;
	}

	public List<String> getList() {
		return list;
	}
}
