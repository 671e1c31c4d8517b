/* Stand-in for the andbase library's AbStringHttpResponseListener: the callbacks of AbHttpUtil.post, all run on the main thread. */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	/** 请求开始(在发起请求的线程上同步调用) */
	public abstract void onStart();

	/** 请求结束(在 onSuccess 或 onFailure 之后) */
	public abstract void onFinish();

	/** 请求失败：600 无法连接，601 连接超时，其他为 HTTP 状态码 */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** 请求成功(HTTP 200)，content 为 UTF-8 解码的应答内容 */
	public abstract void onSuccess(int statusCode, String content);
}
