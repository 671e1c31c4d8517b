/*
 * Serializable model of one red packet: id, amount, rdpwd, date, day count, state and type. It has
 * getters, setters and a toString that lists all seven fields in declaration order.
 */
package com.talrovo.cometolife.bean;

import java.io.Serializable;

/**
 * 
 * 	红包信息模型
 *
 *
 */

public class RedDiscountBean implements Serializable {

	private Integer id;
	private Integer rdmoney;
	private String rdpwd;
	private String rdDate;
	/**
	 * RedAdapter shows 0 as expired and any other value as days remaining. Because its comparison
	 * unboxes this Integer, the field must be set before the row is bound.
	 */
	private Integer rdCount;
	private String rdstate;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRdmoney() {
		return rdmoney;
	}

	public void setRdmoney(Integer rdmoney) {
		this.rdmoney = rdmoney;
	}

	public String getRdpwd() {
		return rdpwd;
	}

	public void setRdpwd(String rdpwd) {
		this.rdpwd = rdpwd;
	}

	public String getRdDate() {
		return rdDate;
	}

	public void setRdDate(String rdDate) {
		this.rdDate = rdDate;
	}

	public Integer getRdCount() {
		return rdCount;
	}

	public void setRdCount(Integer rdCount) {
		this.rdCount = rdCount;
	}

	public String getRdstate() {
		return rdstate;
	}

	public void setRdstate(String rdstate) {
		this.rdstate = rdstate;
	}

	@Override
	public String toString() {
		return "RedDiscountBean [id=" + id + ", rdmoney=" + rdmoney + ", rdpwd="
				+ rdpwd + ", rdDate=" + rdDate + ", rdCount=" + rdCount
				+ ", rdstate=" + rdstate + ", type=" + type + "]";
	}

}
