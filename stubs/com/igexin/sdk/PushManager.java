/* Stand-in for the Getui push SDK's PushManager: no push server is reached; it keeps the on/off state, a client id made at initialize, and the feedback calls. */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

	/** 一次 sendFeedbackMessage 调用 */
	public static class Feedback {
		public final String taskid;
		public final String messageid;
		public final int actionId;

		Feedback(String taskid, String messageid, int actionId) {
			this.taskid = taskid;
			this.messageid = messageid;
			this.actionId = actionId;
		}
	}

	private static PushManager instance;

	private String clientId;
	private boolean pushOn;
	/** 已发送的回执(供测试读取) */
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** 初始化：第一次调用时生成 client id */
	public void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}

	public boolean isPushOn() {
		return pushOn;
	}

	/** initialize 之前为 null */
	public String getClientid(Context context) {
		return clientId;
	}

	public void sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
		feedbacks.add(new Feedback(taskid, messageid, actionId));
	}
}
