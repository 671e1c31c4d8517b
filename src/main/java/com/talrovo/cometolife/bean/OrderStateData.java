/*
 * One entry in an order's status timeline: date, time, state text and two data strings, the second
 * holding a phone number. All fields are strings and stay null until their setters are called, and
 * nothing is validated.
 */
package com.talrovo.cometolife.bean;

/**
 * 订单状态信息
 * 
 * */
public class OrderStateData {

	private String sDate; // 日期
	private String stime; // 时间
	private String sState; // 状态
	private String sdata; // 数据
	private String sdata2; // 数据2 (电话)

	public String getsDate() {
		return sDate;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getsState() {
		return sState;
	}

	public void setsState(String sState) {
		this.sState = sState;
	}

	public String getSdata() {
		return sdata;
	}

	public void setSdata(String sdata) {
		this.sdata = sdata;
	}

	public String getSdata2() {
		return sdata2;
	}

	public void setSdata2(String sdata2) {
		this.sdata2 = sdata2;
	}
}
