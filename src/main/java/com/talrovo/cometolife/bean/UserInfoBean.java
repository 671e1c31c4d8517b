/*
 * Holds a user's profile: id, name, password, phone, head photo address, registration time and two
 * flags. regTime, firstOrder and haveAddress have setters but no getters, so outside this class
 * they can be written but not read. Both flags start false.
 */
package com.talrovo.cometolife.bean;

/**
 * 用户信息
 * 
 * */
public class UserInfoBean {

	private int id;
	private String userName; // 用户名
	private String password; // 密码
	private String phone; // 手机号
	private String headPhoto; // 头像地址
	private String regTime; // 注册时间
	private boolean firstOrder; // 是否首单
	private boolean haveAddress; // 是否有地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public void setFirstOrder(boolean firstOrder) {
		this.firstOrder = firstOrder;
	}

	public void setHaveAddress(boolean haveAddress) {
		this.haveAddress = haveAddress;
	}
}
