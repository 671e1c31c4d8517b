/*
 * Pairs one ReceiptBean with one CompleteBean. Both fields start null and are set only through the
 * setters.
 */
package com.talrovo.cometolife.bean;

/**
 * 订单的model 信息
 * 
 * */

public class OrderBean {
	
	/**已收件的订单**/
	private ReceiptBean receiptBeans;
	
	/**已处理 已完成的订单**/
	private CompleteBean completeBeans;

	public ReceiptBean getReceiptBeans() {
		return receiptBeans;
	}

	public void setReceiptBeans(ReceiptBean receiptBeans) {
		this.receiptBeans = receiptBeans;
	}

	public CompleteBean getCompleteBeans() {
		return completeBeans;
	}

	public void setCompleteBeans(CompleteBean completeBeans) {
		this.completeBeans = completeBeans;
	}
	
}
