/*
 * Holds one shoe entry of an order: a name, a count and a unit price.
 */
package com.talrovo.cometolife.bean;

/**
 * 订单中的鞋子的信息
 * 
 * */
public class OrderShoesNum {//订单鞋子信息
	/**
		1 	'statement'	鞋子品牌
		2	'statement1'=
		3	'statement2'=
		4	'sNum' 	数量
		5 	'money' 	单价（数字或者0） \"8\"

	 */
	private String sName;
	/**
	 * Count and price are boxed Integers that stay null until set, so callers that unbox them must
	 * set them first.
	 */
	private Integer sNum;
	private Integer sMoney;
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public Integer getsNum() {
		return sNum;
	}
	public void setsNum(Integer sNum) {
		this.sNum = sNum;
	}
	public Integer getsMoney() {
		return sMoney;
	}
	public void setsMoney(Integer sMoney) {
		this.sMoney = sMoney;
	}
}
