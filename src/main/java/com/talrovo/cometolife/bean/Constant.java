/*
 * Holds shared constants: the server base URL used for image paths, three photo-related ints from
 * 3021 to 3023, and order state numbers 1 to 4. HEAD and IPADDRESS are separate fields with equal
 * values, so changing one leaves the other as it was.
 */
package com.talrovo.cometolife.bean;

public class Constant {
	/**
	 *	 保存常用常量的类
	 *
	 */
	/** 头像 **/
	public static final String HEAD = "http://203.0.113.12/comeonlife/";
	/** 默认访问的ip 地址 **/
	public static final String IPADDRESS = "http://203.0.113.12/comeonlife/";
	/**拍照包裹图片常量 **/
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**定义拍照的常量 **/
	public static final int CAMERA_CROP_DATA = 3022;
	/**相机拍照的常量 **/
	public static final int CAMERA_WITH_DATA = 3023;
	
	/** 下单成功 **/
	public static final int STATE_CXJ = 1;//仓库接单成功
	public static final int STATE_SJZ = 2;//正在分配取件人
	public static final int STATE_SJZz = 3;//骑手正在取件
	public static final int STATE_ywc = 4;//待评论订单
}
