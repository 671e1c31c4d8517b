/*
 * Handles push broadcasts and drives a forced re-login or logout flow. For action 10001 it
 * acknowledges the message to the push SDK and stores the payload text. A payload of exactly "2"
 * posts message 200, which shows a non-cancelable system-alert dialog. Both dialog buttons clear
 * the stored login flag and send a logout request; cancel then opens the login screen, turns push
 * off and exits, while confirm logs in again with the saved credentials. onReceive must run first,
 * because it sets the context, intent and preferences that the handler and HTTP callbacks read
 * later.
 */
package com.talrovo.cometolife;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.activity.LoginActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.UserInfoBean;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	/**
	 * 保存收到的透传数据
	 */
	public static StringBuilder payloadData = new StringBuilder();

	/**
	 * The context and intent of the latest broadcast, kept for the dialog and network callbacks
	 * that run after onReceive returns.
	 */
	private Context mcontext;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Opened in onReceive; a successful login reopens both before writing the user fields.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor edit;
	private UserInfoBean userBean;
	private Intent mIntent;
	/**
	 * Both retry paths pre-increment it, so counts 1 and 2 retry and 3 stops, giving one call plus
	 * at most two retries.
	 */
	private int logoutTries; // 注销请求失败的次数,最多共请求3次

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		mcontext = context;
		mIntent = intent;
		settings = MyApplication.getSharedPreferences();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		edit = settings.edit();
		// Branches on the int extra "action"; any value other than 10001 or 10002 falls to default
		// and does nothing.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 发送第三方回执
			PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);

			if (payload != null) {
				// The bytes are decoded with the platform default charset, and only the exact text
				// "2", with no spaces or newline, raises the dialog.
				String data = new String(payload);
				if ("2".equals(data)) {
					mHandler.sendEmptyMessage(200);
				}
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				// The buffer is static, so payloads from every broadcast accumulate in one shared
				// builder, each followed by a newline.
				payloadData.append(data);
				payloadData.append("\n");

			}

			break;

		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the push client id, the stored user id (the string "-1" when "sharid" is absent) and
	 * type "1"; the reply is used only to decide on a retry.
	 */
	private void logout() {
		AbRequestParams params = new AbRequestParams();
		params.put("userloginlog.sid", PushManager.getInstance().getClientid(mcontext));
		params.put("userloginlog.users.id", settings.getInt("sharid", -1) + "");
		params.put("queryDto.type", "1");
		String url = "http://203.0.113.12/comeonlife/back/user/logout.action";
		mAbHttpUtil.post(mcontext, url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (++logoutTries < 3) {
					logout();
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (this != null) {
					if ("".equals(content)) {

					} else {
						try {
							JSONObject obj = new JSONObject(content);
							String msg = obj.getString("msg");
							// A reply whose "msg" is "4050" retries while tries remain; any other
							// reply, or JSON without "msg", ends the sequence through the catch.
							if ("4050".equals(msg) && ++logoutTries < 3) {
								logout();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				}
			}
		});
	}

	/**
	 * The whole request is skipped when mcontext is null, and all toasts and dialogs use
	 * loginContext rather than mcontext.
	 */
	private void login(String un, String pwd, String clientid, final Context loginContext) {
		if (mcontext != null) {
			AbRequestParams params = new AbRequestParams();
			params.put("user.userName", un);
			params.put("user.password", pwd);
			params.put("CID", clientid);
			String url = "http://203.0.113.12/comeonlife/back/user/login.action";
			MyApplication.getmAbHttpUtil().post(loginContext, url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// Any failure stores Loginsucceed as 0; status 600 gets the network message
					// and every other status the generic one, with toast errors swallowed.
					try {
						edit.putInt("Loginsucceed", 0);
						edit.commit();
						if (statusCode == 600) {
							Toast.makeText(loginContext, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(loginContext, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
					}

				}

				@Override
				public void onSuccess(int statusCode, String content) {
					if (mcontext != null) {
						if ("".equals(content)) {

						} else {
							try {
								JSONObject obj = new JSONObject(content);
								if (obj.length() >= 0) {
									// A reply with no "msg" key is read as the user record; a
									// missing or mistyped field throws before the commit at the
									// end of this block.
									if (!obj.has("msg")) {
										userBean = new UserInfoBean();
										// json对象转化为类
										userBean.setHeadPhoto(obj.getString("headPhoto"));
										userBean.setId(obj.getInt("id"));
										userBean.setFirstOrder(obj.getBoolean("isFirstOrder"));
										userBean.setPassword(obj.getString("password"));
										userBean.setPhone(obj.getString("phone"));
										userBean.setRegTime(obj.getString("regTime"));
										userBean.setUserName(obj.getString("userName"));
										userBean.setHaveAddress(obj.getBoolean("isHaveAddress"));
										settings = MyApplication.getSharedPreferences();
										edit = settings.edit();
										// These keys are what logout ("sharid") and the confirm
										// button ("sharuserName", "sharpwd") read back later.
										edit.putInt("sharid", obj.getInt("id"));
										edit.putString("sharuserName", obj.getString("userName"));
										edit.putString("sharHead", obj.getString("headPhoto"));
										edit.putString("sharPhone", obj.getString("phone"));
										edit.putString("sharpwd", obj.getString("password"));
										edit.putBoolean("isFirstOrderflag", obj.getBoolean("isFirstOrder"));
										edit.putBoolean("isHaveAddressflag", obj.getBoolean("isHaveAddress"));
										edit.putInt("Loginsucceed", 1);
										edit.commit();
									} else {
										// A reply with "msg" is an error code: the dialog on
										// loginContext is removed, and codes 4002 to 4005 and 4050
										// each map to a toast, while other codes show nothing.
										AbDialogUtil.removeDialog(loginContext);
										if ("4002".equals(obj.getString("msg"))) {
											try {
												CustomToast p = new CustomToast(loginContext, "密码错误", Toast.LENGTH_SHORT);
												p.show();
											} catch (Exception e) {
											}
										} else if ("4003".equals(obj.getString("msg"))) {
											try {
												CustomToast p = new CustomToast(loginContext, "手机号不存在", Toast.LENGTH_SHORT);
												p.show();
											} catch (Exception e) {
											}
										} else if ("4004".equals(obj.getString("msg"))) {
											try {
												CustomToast p = new CustomToast(loginContext, "用户名不存在", Toast.LENGTH_SHORT);
												p.show();
											} catch (Exception e) {
											}
										} else if ("4005".equals(obj.getString("msg"))) {
											try {
												CustomToast p = new CustomToast(loginContext, "您已太久没有登录，请联系客服",
														Toast.LENGTH_SHORT);
												p.show();
											} catch (Exception e) {
											}

										} else if ("4050".equals(obj.getString("msg"))) {
											try {
												CustomToast p = new CustomToast(loginContext, "登录失败,请重新登录",
														Toast.LENGTH_SHORT);
												p.show();
											} catch (Exception e) {
											}
										}

									}

								}

							} catch (JSONException e) {
								try {
									edit.putInt("Loginsucceed", 0);
									CustomToast p = new CustomToast(loginContext, "数据信息错误,请重新填写", Toast.LENGTH_SHORT);
									p.show();
								} catch (Exception e1) {
								}
								e.printStackTrace();
							}

						}
					}

				}
			});
		}
	}
/**
 * Bound to the looper of the thread that constructs the receiver; message 200 inflates
 * customdialog using mcontext from the latest broadcast.
 */
Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				
				LayoutInflater flater = LayoutInflater.from(mcontext);
				View v = flater.inflate(R.layout.customdialog, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
				builder.setView(v);
				builder.setCancelable(false);
				
				final AlertDialog alert = builder.create();
				
				//从广播中弹出，需使用系统级窗口类型
				alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				
				alert.show();
				
				Button cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Clears the login flag and resets the counter before a fresh logout. It
						// then reuses the received intent to open LoginActivity as a new task,
						// which a non-activity context requires, and finally stops push and exits
						// through MyApplication.
						SharedPreferences.Editor edit = settings.edit();
						edit.putInt("Loginsucceed", 0);
						edit.commit();
						logoutTries = 0;
						logout();
						 //跳出到登录页面
						mIntent.setClass(mcontext,LoginActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							mcontext.startActivity(mIntent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						 PushManager.getInstance().turnOffPush(mcontext);
						try {
							MyApplication.getInstance().exit();
						} catch (Exception e) {
							
						}
						
						alert.dismiss();
					}
				});
				
				Button confirm_btn = (Button) v.findViewById(R.id.confirm_btn);
				confirm_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Logout and the new login are posted back to back without waiting on each
						// other; a successful login sets Loginsucceed back to 1.
						SharedPreferences.Editor edit = settings.edit();
						edit.putInt("Loginsucceed", 0);
						edit.commit();
						logoutTries = 0;
						logout();
						login(settings.getString("sharuserName", ""), settings.getString("sharpwd", ""), PushManager.getInstance().getClientid(mcontext),mcontext);
						alert.dismiss();
					}
				});
			
				break;

			default:
				break;
			}
		}
	};
}
