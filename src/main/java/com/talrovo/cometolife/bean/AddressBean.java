/*
 * Plain holder for one delivery address, with the location from province down to room number, the
 * contact person and phone, the jdName and jdid pair, and a default-address flag. Every field is
 * read and written only through the accessors, and nothing is checked or derived. A new bean
 * starts with zero ids, null strings and check false.
 */
package com.talrovo.cometolife.bean;

/**
 * 收货地址信息
 * 
 * */
public class AddressBean {

	/**
	 * An id that was never set reads as 0.
	 */
	private int id; // 地址id
	private String province; // 省
	private String city; // 市
	private String district; // 区
	private String detailInfo; // 详细地址
	private String buildingName; // 楼栋名
	private String roadName; // 道路名称
	private String roadNum; // 道路号
	private String houseNum; // 房间号
	private String linkMan; // 联系人
	private String linkPhone; // 联系电话
	private String jdName; // 街道名称
	private int jdid; // 街道id
	/**
	 * Starts false, so an address is not the default until setCheck(true) is called.
	 */
	private boolean check; // 是否默认地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getRoadNum() {
		return roadNum;
	}

	public void setRoadNum(String roadNum) {
		this.roadNum = roadNum;
	}

	public String getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	public String getJdName() {
		return jdName;
	}

	public void setJdName(String jdName) {
		this.jdName = jdName;
	}

	public void setJdid(int jdid) {
		this.jdid = jdid;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
