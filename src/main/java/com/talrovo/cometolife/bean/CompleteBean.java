package com.talrovo.cometolife.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成订单信息
 *
 */
public class CompleteBean {
	//已完成的鞋子信息
	/**
	 	1 	\"shoes\" 	
	 */
	private List<OrderShoesNum> shoes = new ArrayList<>();
	
	//已完成的订单信息
	/**
	 	1 	'allordertype'='sm'
			2 	'orderDate' 	日期
			3 	'oTime' 	时间状态
			4 	'state' 	订单状态
			5 	'juli' 	距离
	 */
	private List<OrderStateData> cmDatas = new ArrayList<>();

	/**
	 * Both lists start empty, not null, so they can be read before any setter runs. The setters
	 * replace them outright.
	 */
	public List<OrderShoesNum> getShoes() {
		return shoes;
	}

	public void setShoes(List<OrderShoesNum> shoes) {
		this.shoes = shoes;
	}

	public List<OrderStateData> getCmDatas() {
		return cmDatas;
	}

	public void setCmDatas(List<OrderStateData> cmDatas) {
		this.cmDatas = cmDatas;
	}
	
}
