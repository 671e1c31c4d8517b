/*
 * Resets a forgotten password in two steps: request a verification code for a phone number, then
 * submit the phone, code and new password. Each step checks the input locally first;
 * isverification shows a toast for the first flag that is false. A reply to the code request that
 * is not an error starts RegisterCodeTimerService. That service reports a countdown through
 * mCodeHandler, which disables the code button while the countdown runs. A successful reset closes
 * the host activity.
 */
package com.talrovo.cometolife.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.service.RegisterCodeTimerService;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 1、获取验证码
 * 2、业务处理账号、密码判断
 * 3、修改用户密码
 * */
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener{

	private View mView;
	private LayoutInflater mInflater;
	private AbHttpUtil       mAbHttpUtil = null;
	private RelativeLayout activity_title_id;
	private Button activity_back;
	private TextView activity_title;
	private EditText forgotedit_call;
	private EditText forgotedit_val;
	private EditText forgotedit_new;
	private EditText forgotedit_old;
	private Button forgotbtn_val;
	private Button forgotbtn_submit;
	private Intent mIntent;
	/**
	 * Holds the last countdown value received; it starts at 0, and END_RUNNING leaves it
	 * unchanged. onDestroy reads it.
	 */
	int suTime = 0;
	/** 计时器处理 */
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		// IN_RUNNING carries the remaining seconds in msg.obj: the button shows, for example,
		// "60秒" and is disabled. END_RUNNING re-enables the button and shows the text carried in
		// msg.obj.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RegisterCodeTimerService.RegisterCodeTimer.IN_RUNNING) {
				suTime = Integer.parseInt(msg.obj.toString());
				forgotbtn_val.setText(suTime + "秒");
				forgotbtn_val.setEnabled(false);
			} else if (msg.what == RegisterCodeTimerService.RegisterCodeTimer.END_RUNNING) {
				forgotbtn_val.setEnabled(true);
				forgotbtn_val.setText(msg.obj.toString());
			}
		}
	};
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the container's layout params are not applied.
		mView = inflater.inflate(R.layout.forgotpassword_frag_layout, null);
		mInflater = inflater;
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		//初始化参数
		init();
		// Registers this fragment's handler with the timer service class before any code request
		// can start the service.
		RegisterCodeTimerService.setHandler(mCodeHandler);
		// Built once and reused by startService after a code request and by stopService in
		// onDestroy.
		mIntent = new Intent(getActivity(), RegisterCodeTimerService.class);
		return mView;
	}
	
	/**
	 * 初始化响应参数
	 */
	private void init() {
		// The title bar views come from the host activity's layout, not from mView.
		activity_title_id = (RelativeLayout) getActivity().findViewById(R.id.activity_title_id);
		activity_back = (Button) getActivity().findViewById(R.id.activity_back);
		activity_title = (TextView) getActivity().findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		
		activity_title.setText("找回密码");
		//获取到输入信息
		forgotedit_call = (EditText) mView.findViewById(R.id.forgotedit_call);
		forgotedit_val = (EditText) mView.findViewById(R.id.forgotedit_val);
		forgotedit_new = (EditText) mView.findViewById(R.id.forgotedot_new);
		forgotedit_old = (EditText) mView.findViewById(R.id.forgotedit_old);
		forgotbtn_val = (Button) mView.findViewById(R.id.forgotbtn_val);
		forgotbtn_submit = (Button) mView.findViewById(R.id.forgotbtn_submit);
		forgotbtn_val.setOnClickListener(this);
		forgotbtn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_title_id:
			getActivity().finish();
			break;
		case R.id.activity_back:
			getActivity().finish();
			break;
		case R.id.forgotbtn_val:
			// An empty phone number and one that AbStrUtil.isMobileNo rejects both pass false as
			// the first flag, so both show the phone-number toast and send nothing.
			if("".equals(forgotedit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			} else if(!AbStrUtil.isMobileNo(forgotedit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			} else{
				if(getActivity()!=null){
					//向后台发送请求服务
					AbRequestParams params = new AbRequestParams();    
					// Only the phone number is sent to request a code.
					params.put("mobile", forgotedit_call.getText().toString());
					//POST请求接口
					String url = "http://203.0.113.1/comeonlife/back/trade/sendsMessage.action";  
					//异步网络请求联网接口
					mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
						
						public void onStart() {
						}

						public void onFinish() {
						}
						
						// Status 600 shows the no-network toast; any other failure shows the
						// code-sending failure toast.
						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							//用户未连接网络情况
							if (statusCode == 600 && getActivity() != null) {
								Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
							} else if (getActivity() != null) {
								Toast.makeText(getActivity(), "验证码发送失败,请重新获取", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onSuccess(int statusCode, String content) {
							if(getActivity()!=null&&!"".equals(content)){
								try {
									JSONObject obj = new JSONObject(content);
									if(obj.length()>=0){
										//验证码发送失败,手机号不存在
										if("4051".equals(obj.getString("msg"))){
											// Code 4051 means the number does not exist; the toast
											// is long.
											try {
												CustomToast toast = new CustomToast(getActivity(), "该手机号不存在", Toast.LENGTH_LONG);
												toast.show();
											} catch (Exception e) {
												
											}
											//验证码发送失败
										} else if("4050".equals(obj.getString("msg"))){
											// Code 4050 means the code could not be sent, and the
											// button stays enabled so the user can retry.
											CustomToast toast = new CustomToast(getActivity(), "验证码发送失败,请重新获取", Toast.LENGTH_SHORT);
											toast.show();
										} else{
											//执行定时器服务
											try {
												// Any other msg value counts as success and starts
												// the countdown service; exceptions from
												// startService are dropped.
												getActivity().startService(mIntent);
											} catch (Exception e) {
												
											}
										}
									}
								} catch (JSONException e) {
									// An unparsable body, or one without "msg", ends here with a
									// data-error toast.
									Toast.makeText(getActivity(), "数据信息错误,请重新填写", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
			break;
		case R.id.forgotbtn_submit:
			//此处找回密码需要业务判断验证「手机和验证码」一致才能修改用户密码
			if("".equals(forgotedit_call.getText().toString())){
				// The checks run in this order: phone empty, phone format, code empty, new
				// password empty, confirmation empty, then the two passwords differing. Only the
				// first that fails shows a toast.
				isverification(false, true, true, true, true, true);
			} else if(!AbStrUtil.isMobileNo(forgotedit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			} else if("".equals(forgotedit_val.getText().toString())){
				// A missing code clears the third flag, so isverification shows the wrong-code
				// message.
				isverification(true, true, false, true, true, true);
			}  else if ("".equals(forgotedit_new.getText().toString())){
				isverification(true, false, true, true, true, true);
			} else if("".equals(forgotedit_old.getText().toString())){
				// An empty confirmation and a mismatch with the new password both clear the fourth
				// flag and show the same mismatch message.
				isverification(true, true, true, false, true, true);
			} else if(!forgotedit_new.getText().toString().equals(forgotedit_old.getText().toString())){
				isverification(true, true, true, false, true, true);
			} else if(getActivity()!=null){
				//向后台提交找回密码请求服务
				AbRequestParams params = new AbRequestParams();    
				// The phone, the new password and the entered code are sent together, so the
				// server can check the code against the phone.
				params.put("user.phone", forgotedit_call.getText().toString());
				params.put("user.password", forgotedit_new.getText().toString());
				params.put("code", forgotedit_val.getText().toString());
				//POST请求接口
				String url = "http://203.0.113.1/comeonlife/back/user/forgetPassword.action";  
				//异步网络请求联网接口
				mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
					
					public void onStart() {
						// Shows a progress dialog for the request; onFinish removes it.
						AbProgressDialogFragment2.showProgressDialog2(getActivity(), 0, "正在提交...");
					}
					
					public void onFinish() {
						AbDialogUtil.removeDialog(getActivity());
					}
					
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						//用户未连接网络情况
						if (statusCode == 600 && getActivity() != null) {
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						} else if (getActivity() != null) {
							Toast.makeText(getActivity(), "找回密码失败", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						if(getActivity()!=null&&!"".equals(content)){
							try {
								JSONObject obj = new JSONObject(content);
								// The dialog is removed here before the result branches, in
								// addition to onFinish.
								AbDialogUtil.removeDialog(getActivity());
								// 4001 means a wrong code, 4002 an unknown phone and 4050 a failed
								// reset; any other msg value is taken as success.
								if("4001".equals(obj.getString("msg"))){ //验证码错误
									CustomToast toast = new CustomToast(getActivity(), "验证码错误", Toast.LENGTH_SHORT);
									toast.show();
								} else if("4002".equals(obj.getString("msg"))){
									CustomToast toast = new CustomToast(getActivity(), "手机号不存在", Toast.LENGTH_SHORT);
									toast.show();
								}else if("4050".equals(obj.getString("msg"))){ //找回密码失败
									CustomToast toast = new CustomToast(getActivity(), "找回密码失败", Toast.LENGTH_SHORT);
									toast.show();
								} else{ //找回密码成功，关闭页面
									// On success the host activity is finished, which ends this
									// screen.
									CustomToast toast = new CustomToast(getActivity(), "提交成功", Toast.LENGTH_SHORT);
									toast.show();
									getActivity().finish();
								}
							} catch (JSONException e) {
								// An unparsable body, or one without "msg", shows the data-error
								// toast.
								CustomToast toast = new CustomToast(getActivity(), "数据信息错误,请重新填写", Toast.LENGTH_SHORT);
								toast.show();
								e.printStackTrace();
							}
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用户输入验证，为false的第一项给出提示
	 * isPhoneNUll 手机号是否填写正确
	 * isPasswordNull 密码是否已填写
	 * isCodeNull 验证码是否已填写
	 * AffirmPassword 确认密码和密码是否一致
	 * phone 手机号是否未注册
	 * termsofservice 是否同意协议
	 */
	public void isverification(boolean isPhoneNUll, boolean isPasswordNull, boolean isCodeNull, 
			boolean AffirmPassword, boolean phone, boolean termsofservice){
		// The flags are tested in a fixed order: phone, code, password, confirmation, phone
		// registered, terms. This order differs from the parameter order. For example,
		// isverification(true, true, true, false, true, true) passes the first three tests and
		// shows the confirmation mismatch message. When all flags are true, nothing is shown.
		if(isPhoneNUll == false){
			CustomToast toast = new CustomToast(getActivity(), "请填写正确的手机号", Toast.LENGTH_SHORT);
			toast.show();
		} else if(isCodeNull == false){
			CustomToast toast = new CustomToast(getActivity(), "验证码错误", Toast.LENGTH_SHORT);
			toast.show();
		} else if(isPasswordNull == false){
			CustomToast toast = new CustomToast(getActivity(), "密码不能为空", Toast.LENGTH_SHORT);
			toast.show();
		} else if(AffirmPassword == false){
			CustomToast toast = new CustomToast(getActivity(), "确认密码和密码不一致", Toast.LENGTH_SHORT);
			toast.show();
		} else if(phone == false){
			CustomToast toast = new CustomToast(getActivity(), "手机号已注册", Toast.LENGTH_SHORT);
			toast.show();
		} else if(termsofservice == false){
			CustomToast toast = new CustomToast(getActivity(), "您还未同意《快来生活》协议", Toast.LENGTH_SHORT);
			toast.show();
		} 
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// The timer service is stopped only when suTime is 0. That holds before any IN_RUNNING
		// message arrives, or after one that carried 0.
		super.onDestroy();
		//程序结束后，如果定时器执完，则取消服务
		if (suTime == 0){
			getActivity().stopService(mIntent);
		}
	}
}
