/*
 * Serializable holder for one order's id, number, date, displayed state, actual status and isMenu
 * flag, with plain getters and setters.
 */
package com.talrovo.cometolife.bean;

import java.io.Serializable;

/**
 *	订单的ModeL 信息
 *
 * 	
 */
public class OrderGroups implements Serializable{
	
	/**
	 * orderid is an Integer and starts null, while isMenu starts false. No serialVersionUID is
	 * declared, so changing the fields changes the default one and stops earlier serialized forms
	 * from being read back.
	 */
	private Integer orderid;
	private String orderNum;
	private String orderdate;
	private String orderstate;
	private String actualStatus;
	private boolean isMenu;
	public String getActualStatus() {
		return actualStatus;
	}
	public void setActualStatus(String actualStatus) {
		this.actualStatus = actualStatus;
	}
	public Integer getOrderid() {
		return orderid;
	}
	public void setOrderid(Integer orderid) {
		this.orderid = orderid;
	}
	public boolean isMenu() {
		return isMenu;
	}
	public void setMenu(boolean isMenu) {
		this.isMenu = isMenu;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public String getOrderstate() {
		return orderstate;
	}
	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}
}
