/*
 * Runs the login screen: the login button checks that both fields are non-empty, then login()
 * posts the name, password and push client ID to the server. A reply without a "msg" key is
 * success: the user's profile goes into shared preferences with Loginsucceed set to 1,
 * MainActivity opens and the host activity finishes. A reply with "msg" picks an error toast by
 * code, while network failures and unparsable JSON set Loginsucceed to 0. automatic() reuses the
 * same login() path with stored credentials, and the callbacks write through the settings/edit
 * pair that onCreateView sets up.
 */
package com.talrovo.cometolife.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.ForgotPasswordActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.activity.RegisterActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.UserInfoBean;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener,
		MyApplication.AutomaticLogin {
	private EditText loginedit_user, loginedit_pwd;
	private LayoutInflater mInflater;
	private Button loginbtn_login, loginbtn_regsiter;
	private TextView logintxt_forgotpwd;
	private View mView;
	/**
	 * Application-wide preferences and one editor for them, both set in onCreateView; the success
	 * callback swaps in fresh instances.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor edit;
	private RelativeLayout logintxt_forgotpwd_ll;
	/**
	 * Filled from a successful login reply and kept only in this field.
	 */
	private UserInfoBean userBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.login_frag_layout, null);
		mInflater = inflater;
		settings = MyApplication.getSharedPreferences();
		edit = settings.edit();
		// Must follow the inflate above, because init() looks its views up inside mView.
		init();

		return mView;
	}

	private void init() {

		loginedit_user = (EditText) mView.findViewById(R.id.loginedit_user);
		loginedit_pwd = (EditText) mView.findViewById(R.id.loginedit_pwd);
		logintxt_forgotpwd = (TextView) mView
				.findViewById(R.id.logintxt_forgotpwd);
		loginbtn_login = (Button) mView.findViewById(R.id.loginbtn_login);
		loginbtn_regsiter = (Button) mView.findViewById(R.id.loginbtn_regsiter);
		logintxt_forgotpwd_ll = (RelativeLayout) mView.findViewById(R.id.logintxt_forgotpwd_ll);

		// Both the forgot-password text and its surrounding layout open the same screen, so a tap
		// anywhere in that area works.
		logintxt_forgotpwd_ll.setOnClickListener(this);
		logintxt_forgotpwd.setOnClickListener(this);
		loginbtn_login.setOnClickListener(this);
		loginbtn_regsiter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginbtn_login:
			// The username is checked first, so if both fields are empty only the username toast
			// appears. Only an exactly empty string is rejected; whitespace-only input passes on
			// to login().
			if("".equals(loginedit_user.getText().toString())){
				CustomToast toast = new CustomToast(getActivity(),"登录手机号/用户不能为空",Toast.LENGTH_SHORT);
				toast.show();
			}else if("".equals(loginedit_pwd.getText().toString())){
				CustomToast toast = new CustomToast(getActivity(),"登录密码不能为空",Toast.LENGTH_SHORT);
				toast.show();
			}else{
				// The push SDK's client ID for this activity is sent as the CID form parameter
				// next to the credentials.
				login(loginedit_user.getText().toString(), loginedit_pwd
						.getText().toString(), PushManager.getInstance()
						.getClientid(getActivity()), getActivity());
			}
			break;
		case R.id.loginbtn_regsiter:
			Intent registerIntent = new Intent(getActivity(),
					RegisterActivity.class);
			startActivity(registerIntent);
			// Opening registration finishes the host, so Back won't return to login; the
			// forgot-password cases below leave it open.
			getActivity().finish();
			break;
		case R.id.logintxt_forgotpwd_ll:
			Intent forgotIntent2 = new Intent(getActivity(),
					ForgotPasswordActivity.class);
			startActivity(forgotIntent2);
			break;
		case R.id.logintxt_forgotpwd:
			Intent forgotIntent = new Intent(getActivity(),
					ForgotPasswordActivity.class);
			startActivity(forgotIntent);
			break;
		}
	}

	/**
	 * login() 登陆服务器
	 * 
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param cid
	 *            个推ID
	 * @param loginContext
	 *            上下文
	 */
	private void login(String user, String pwd, String cid, Context loginContext) {
		// With a null context nothing happens: no request is sent and no toast is shown.
		if (loginContext != null) {
			AbRequestParams params = new AbRequestParams();
			params.put("user.userName", user);
			params.put("user.password", pwd);
			params.put("CID", cid);
			String url = "http://203.0.113.10/comeonlife/back/user/login.action";

			MyApplication.getmAbHttpUtil().post(loginContext, url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							// The progress dialog appears only while the fragment is attached, and
							// any exception from showing it is swallowed.
							try {
								if (getActivity() != null) {
									AbProgressDialogFragment2
											.showProgressDialog2(
													getActivity(), 0, "正在登录...");
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFinish() {
							try {
								if (getActivity() != null) {
									AbDialogUtil.removeDialog(getActivity());
								}
							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							try {
								// A failure clears the logged-in flag before any toast, so a
								// failed automatic login also marks the cached session as logged
								// out. Status 600 picks the connectivity message; any other status
								// picks the generic retry message.
								edit.putInt("Loginsucceed",
										0);
								edit.commit();
								if (statusCode == 600) {
									// 无法连接网络,检查网络连接
									Toast.makeText(loginContext, "无法连接网络,请检查网络连接",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(loginContext, "登录失败,请重新登录",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							// If the fragment is detached or the body is empty, the reply is
							// dropped: no flag is written and no toast is shown.
							if (getActivity() != null) {
								if ("".equals(content)) {
								} else {
									JSONObject obj;
									try {
										obj = new JSONObject(content);
										if (obj.length() >= 0) {
											// No "msg" key means success. Every profile key read
											// below must be present; a missing one throws into the
											// JSONException handler, which stores Loginsucceed 0.
											if (!obj.has("msg")) {
												userBean = new UserInfoBean();
												userBean.setHeadPhoto(obj
														.getString("headPhoto"));
												userBean.setId(obj
														.getInt("id"));
												userBean.setFirstOrder(obj
														.getBoolean("isFirstOrder"));
												userBean.setPassword(obj
														.getString("password"));
												userBean.setPhone(obj
														.getString("phone"));
												userBean.setRegTime(obj
														.getString("regTime"));
												userBean.setUserName(obj
														.getString("userName"));
												userBean.setHaveAddress(obj
														.getBoolean("isHaveAddress"));

												// SharedPreferences缓存信息 [start]
												settings = MyApplication
														.getSharedPreferences();
												// Caches the profile, including the password, so
												// automatic() can log in again later with these
												// stored values.
												edit = settings.edit();
												edit.putInt("sharid",
														obj.getInt("id"));
												edit.putString("sharuserName",
														obj.getString("userName"));
												edit.putString("sharHead",
														obj.getString("headPhoto"));
												edit.putString("sharPhone",
														obj.getString("phone"));
												edit.putString("sharpwd",
														obj.getString("password"));
												edit.putBoolean(
														"isFirstOrderflag",
														obj.getBoolean("isFirstOrder"));
												edit.putBoolean(
														"isHaveAddressflag",
														obj.getBoolean("isHaveAddress"));
												// Loginsucceed 1 is the logged-in marker that the
												// failure paths reset to 0.
												edit.putInt("Loginsucceed", 1);
												edit.commit();
												// SharedPreferences缓存信息 [end]

												if (getActivity() != null) {

													// A second editor sets the isdialog flag to 1 and
													// writes the two boolean flags again with the same
													// values; this runs only while still attached.
													settings = MyApplication
															.getSharedPreferences();
													edit = settings.edit();
													edit.putInt("isdialog", 1);// 判断弹窗标记

													edit.putBoolean(
															"isFirstOrderflag",
															obj.getBoolean("isFirstOrder"));
													edit.putBoolean(
															"isHaveAddressflag",
															obj.getBoolean("isHaveAddress"));
													edit.commit();

													Intent intent = new Intent(
															getActivity(),
															MainActivity.class);
													getActivity()
															.startActivity(
																	intent);
													// Finishing the host removes the login screen from
													// the back stack once MainActivity starts.
													getActivity().finish();

												}

											} else {
												// The error path closes the progress dialog through
												// loginContext right away, before onFinish. A code
												// other than the five below shows no toast.
												AbDialogUtil
														.removeDialog(loginContext);
												if ("4002".equals(obj
														.getString("msg"))) {
													try {
														// 密码错误
														CustomToast toast = new CustomToast(
																loginContext,
																"密码错误",
																Toast.LENGTH_SHORT);
														toast.show();
													} catch (Exception e) {
													}
												} else if ("4003".equals(obj
														.getString("msg"))) {
													try {
														// 手机号不存在
														CustomToast toast = new CustomToast(
																loginContext,
																"手机号不存在",
																Toast.LENGTH_SHORT);
														toast.show();
													} catch (Exception e) {
													}
												} else if ("4004".equals(obj
														.getString("msg"))) {
													try {
														// 用户名不存在
														CustomToast toast = new CustomToast(
																loginContext,
																"用户名不存在",
																Toast.LENGTH_SHORT);
														toast.show();
													} catch (Exception e) {
													}
												} else if ("4005".equals(obj
														.getString("msg"))) {
													try {
														// 您已太久没有登录，请联系客服
														CustomToast toast = new CustomToast(
																loginContext,
																"您已太久没有登录，请联系客服",
																Toast.LENGTH_SHORT);
														toast.show();
													} catch (Exception e) {
													}
												} else if ("4050".equals(obj
														.getString("msg"))) {
													// 登录失败,请重新登录
													try {
														CustomToast toast = new CustomToast(
																loginContext,
																"登录失败,请重新登录",
																Toast.LENGTH_SHORT);
														toast.show();
													} catch (Exception e) {
													}
												}
											}
										}
									} catch (JSONException e) {
										// A body that isn't valid JSON, or lacks a field read
										// above, stores Loginsucceed 0 and asks the user to
										// re-enter their details.
										try {
											// 数据错误
											edit
													.putInt("Loginsucceed", 0);
											edit.commit();
											CustomToast toast = new CustomToast(
													loginContext,
													"数据信息错误,请重新填写",
													Toast.LENGTH_SHORT);
											toast.show();
										} catch (Exception ex) {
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
	 * A false first argument shows the phone toast. The second argument is checked only when the
	 * first is true, so two true arguments show nothing.
	 */
	public void isverification(boolean isPhoneNUll, boolean isPasswordNull) {
		if (!isPhoneNUll) {
			CustomToast toast = new CustomToast(getActivity(),
					"请填写正确的手机号", Toast.LENGTH_SHORT);
			toast.show();
		} else if (!isPasswordNull) {
			CustomToast toast = new CustomToast(getActivity(),
					"密码不能为空", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Credentials and context come from the caller. Toasts and the request use that context, but
	 * the jump to MainActivity still needs getActivity() to be non-null.
	 */
	@Override
	public void automatic(String sharuserName, String sharpwd,
			Context context, String cid) {
		login(sharuserName, sharpwd, cid, context);
	}
}
