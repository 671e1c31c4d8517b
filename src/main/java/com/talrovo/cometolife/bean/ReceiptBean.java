package com.talrovo.cometolife.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已收件的订单信息
 * 
 */

public class ReceiptBean {
	//订单的备注信息
	/**
	 	1 	“orderId”= b,@S
		2 	“tNote“=b @S
		3 	“rLamsg“=b @S
		4 	“rRedpackge“=b@i(0,1,2,3)
		5 	“rAtotalof“=b@i
	 */
	
	private String tNote;
	private String rLamsg;
	/**
	 * Stays null until set. The getter returns this same array, so changes made by a caller show
	 * up here.
	 */
	private Integer rRedpackge[];
	private Integer rAtotalof;
	
	public String gettNote() {
		return tNote;
	}
	public void settNote(String tNote) {
		this.tNote = tNote;
	}
	//已收件的鞋子信息
	/**
		1 	\"shoes\" 	品牌
		2 	\"statement\" 	e款式
		3 	\"statement1\" 	颜色
		4 	\"statement2\" 	spl的工艺
		5 	\"sNum\" 	数量
		6 	\"money\" 	单价（数字或者0） \"8\"
	 */
	private List<OrderShoesNum> shoes = new ArrayList<>();
	
	//已收件的订单信息
	/**
	 	1 	'allordertype'='sm'
			2 	'orderDate' 	日期
			3 	'oTime' 	时间状态
			4 	'state' 	订单状态
			5 	'juli' 	距离
	 */
	
	private List<OrderStateData> rmDatas = new ArrayList<>();

	/**
	 * Both lists start empty and can be read at once. The setters replace them, possibly with
	 * null.
	 */
	public List<OrderShoesNum> getShoes() {
		return shoes;
	}

	public void setShoes(List<OrderShoesNum> shoes) {
		this.shoes = shoes;
	}

	public List<OrderStateData> getRmDatas() {
		return rmDatas;
	}

	public void setRmDatas(List<OrderStateData> rmDatas) {
		this.rmDatas = rmDatas;
	}

	/**
	 * getmDatas and setmDatas are aliases of getRmDatas and setRmDatas and act on the same list.
	 */
	public List<OrderStateData> getmDatas() {
		return rmDatas;
	}

	public void setmDatas(List<OrderStateData> rmDatas) {
		this.rmDatas = rmDatas;
	}

	public String getrLamsg() {
		return rLamsg;
	}

	public void setrLamsg(String rLamsg) {
		this.rLamsg = rLamsg;
	}

	public Integer getrAtotalof() {
		return rAtotalof;
	}

	public void setrAtotalof(Integer rAtotalof) {
		this.rAtotalof = rAtotalof;
	}

	public Integer[] getrRedpackge() {
		return rRedpackge;
	}

	public void setrRedpackge(Integer[] rRedpackge) {
		this.rRedpackge = rRedpackge;
	}
	
}
