/*
 * One message in the feedback thread with its id, text and time; getIsName tells whether the user
 * or customer service wrote it and is false until set.
 */
package com.talrovo.cometolife.bean;

/**
 * 意见反馈信息
 * 
 * */
public class FeedbackBean {

	private int feedid; // 反馈id
	private String feedContent; // 内容
	private String feedTime; // 时间
	private boolean isName; // true 我, false 客服

	public int getFeedid() {
		return feedid;
	}

	public void setFeedid(int feedid) {
		this.feedid = feedid;
	}

	public String getFeedContent() {
		return feedContent;
	}

	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}

	public String getFeedTime() {
		return feedTime;
	}

	public void setFeedTime(String feedTime) {
		this.feedTime = feedTime;
	}

	public boolean getIsName() {
		return isName;
	}

	public void setIsName(boolean isName) {
		this.isName = isName;
	}
}
