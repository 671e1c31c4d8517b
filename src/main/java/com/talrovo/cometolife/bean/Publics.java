/*
 * Public-welfare activity item with the same shape as News; Gson fills the fields, and any absent
 * key leaves 0 or null.
 */
package com.talrovo.cometolife.bean;

/**
 * 公益活动信息 (Gson解析, 字段名即json的key)
 * 
 * */
public class Publics {

	private int id;
	private String title; // 标题
	private String publishTime; // 发布时间
	private String abstract_; // 摘要
	private String picture; // 图片地址

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getAbstract_() {
		return abstract_;
	}

	public String getPicture() {
		return picture;
	}
}
