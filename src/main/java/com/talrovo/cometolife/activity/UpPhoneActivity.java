/*
 * Lets the user change the bound phone number in two server round trips: val() checks the typed
 * number and asks the server to send an SMS code, starting RegisterCodeTimerService unless the
 * reply is an error code, and upPhone() checks number and code, stops that service and posts the
 * change. The service reports countdown ticks to mCodeHandler, which disables the resend button
 * and shows the seconds left, then re-enables it at the end. A successful change is announced by a
 * local broadcast carrying the new number before the screen closes. isverificationup turns local
 * validation failures into toasts.
 */
package com.talrovo.cometolife.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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

public class UpPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout activity_title_id;
	private Button activity_back;
	private TextView activity_title;
	private EditText upphoneedit_phone; // 手机号
	private EditText upphoneedit_val; // 验证码
	private Button upphonebtn_sendval; // 重新发送验证码
	private Button upphonebtn_val;// 提交
	private TextView up_kf_call;
	private AbHttpUtil  mAbHttpUtil;
	private SharedPreferences settings ;
	private Intent mIntent ;
	/**
	 * Last countdown value reported through mCodeHandler; it stays 0 until the first running tick
	 * arrives, and onDestroy reads it to decide whether to stop the service.
	 */
	int suTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_phone);
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		init();
		// Registers this screen's handler with the service class before any click can start it, so
		// countdown messages reach the resend button; the intent built next is the one val()
		// starts and upPhone() and onDestroy stop.
		RegisterCodeTimerService.setHandler(mCodeHandler);
		mIntent = new Intent(this,RegisterCodeTimerService.class);
	}

	private void init() {
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("修改手机号");

		upphoneedit_phone = (EditText) findViewById(R.id.upphoneedit_phone); // 手机号
		upphoneedit_val = (EditText) findViewById(R.id.upphoneedit_val);// 验证码
		upphonebtn_sendval = (Button) findViewById(R.id.upphonebtn_sendval); // 重新发送验证码
		upphonebtn_val = (Button) findViewById(R.id.upphonebtn_val);// 提交
		up_kf_call = (TextView)findViewById(R.id.up_kf_call);
		up_kf_call.setOnClickListener(this);
		//重新发送验证码
		upphonebtn_sendval.setOnClickListener(this);
		
		//确定
		upphonebtn_val.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_id:
			finish();
			break;
		case R.id.activity_back:
			finish();
			break;

		case R.id.upphonebtn_sendval://重新获取验证码
			val();
			break;
			
		case R.id.upphonebtn_val://修改
			upPhone();
			break;
		case R.id.up_kf_call://客服电话
			// ACTION_DIAL opens the dialer with the number filled in instead of placing the call,
			// so no call permission is needed.
			Uri uri = Uri.parse("tel:000-0000-000");  
	        Intent intent = new Intent(Intent.ACTION_DIAL,uri);  
	        startActivity(intent);
			break;
		}
	}

	
		/**
		 * Checks run in order and stop at the first failure: empty number, then a number AbStrUtil
		 * rejects, then an empty code; the first two give the wrong-number toast and the third the
		 * code toast.
		 */
		private void upPhone(){
			if("".equals(upphoneedit_phone.getText().toString())){
				isverificationup(false,true,true);
			}else if(!AbStrUtil.isMobileNo(upphoneedit_phone.getText().toString())){
				isverificationup(false,true,true);
			}else if("".equals(upphoneedit_val.getText().toString())){
				isverificationup(true,false,true);
			}else {
				if(this!=null){
					// Ends the countdown service as soon as a complete form is submitted, whatever
					// the server answers.
					stopService(mIntent);
					AbRequestParams params = new AbRequestParams();
					// The user id is stored as an int under "sharid" and sent as text; with no
					// stored id the default -1 is sent as "-1".
					params.put("user.id", settings.getInt("sharid",-1) +"");
					params.put("user.phone", upphoneedit_phone.getText().toString());
					params.put("code", upphoneedit_val.getText().toString());
					String url = "http://203.0.113.10/comeonlife/back/user/updateTel.action";
					mAbHttpUtil.post(this, url, params,new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
			                try {
			                	// The progress dialog lasts for the request and is removed in
			                	// onFinish; exceptions from showing or removing it are ignored.
			                	AbProgressDialogFragment2.showProgressDialog2(UpPhoneActivity.this, 0, "正在验证...");
							} catch (Exception e) {
							}
						}
						@Override
						public void onFinish() {
								try{
									AbDialogUtil.removeDialog(UpPhoneActivity.this);
								}catch(Exception e3){
									
								}
						}
						
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// Status 600 gets the no-network toast; every other failure status
							// gets the generic failure toast.
							if(statusCode == 600){
								try{
									Toast.makeText(UpPhoneActivity.this, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
								}catch(Exception e2){}
							}else{
								Toast.makeText(UpPhoneActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onSuccess(int statusCode, String content) {
							if(this!=null){
							if(content!=null&&!"".equals(content)){
								try {
									JSONObject obj = new JSONObject(content);
									if(obj.length()>=0){
										// The reply's "msg" field selects the outcome: "4000"
										// succeeds, "4001", "4002" and "4050" each show their own
										// toast, and any other value shows nothing.
										if("4000".equals(obj.getString("msg"))){
											CustomToast ct = new CustomToast(UpPhoneActivity.this, "修改成功", Toast.LENGTH_SHORT);
											ct.show();
											//广播新的手机号
											Intent intent = new Intent("MessageBroadcast");
											intent.putExtra("caseuserPhone", upphoneedit_phone.getText().toString());
											LocalBroadcastManager.getInstance(UpPhoneActivity.this).sendBroadcast(intent);
											finish();
										}else if("4001".equals(obj.getString("msg"))){
											CustomToast ct = new CustomToast(UpPhoneActivity.this, "手机号已存在", Toast.LENGTH_SHORT);
											ct.show();
										}else if("4002".equals(obj.getString("msg"))){
											CustomToast ct = new CustomToast(UpPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT);
											ct.show();
										}else if("4050".equals(obj.getString("msg"))){
											CustomToast ct = new CustomToast(UpPhoneActivity.this, "修改失败", Toast.LENGTH_SHORT);
											ct.show();
										}
									}
								} catch (JSONException e) {
									CustomToast ct = new CustomToast(UpPhoneActivity.this, "数据信息错误", Toast.LENGTH_SHORT);
									ct.show();
									e.printStackTrace();
								}
							}
							}
						}
					});
				}
			}
		}
		
		/**
		 * 修改手机号时发送短信
		 */
		private void val(){
			// Same number checks as upPhone, without the code check, since the code is what this
			// request obtains.
			if ("".equals(upphoneedit_phone.getText().toString())) {
				isverificationup(false,true,true);
			}else if (!AbStrUtil.isMobileNo(upphoneedit_phone.getText().toString())) {
				isverificationup(false,true,true);
			}else{
				AbRequestParams params = new AbRequestParams();
				params.put("mobile", upphoneedit_phone.getText().toString());
				String url = "http://203.0.113.10/comeonlife/back/trade/sendsMs.action";
				mAbHttpUtil.post(this, url, params,new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if(statusCode == 600){
							try{
								Toast.makeText(UpPhoneActivity.this, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
							}catch(Exception e2){}
						}else{
							Toast.makeText(UpPhoneActivity.this, "验证码发送失败,请重新获取", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						if(!"".equals(content)){
							try {
								JSONObject obj = new JSONObject(content);
								if(obj.length()>=0){
									// Only "4051" and "4050" are treated as refusals; any other
									// "msg" value counts as sent and starts the countdown service,
									// whose ticks then arrive in mCodeHandler.
									if("4051".equals(obj.getString("msg"))){//手机号已存在
										try{
											CustomToast toast = new CustomToast(UpPhoneActivity.this, "该手机号已是会员，请通过忘记密码功能找回密码", Toast.LENGTH_LONG);
											toast.show();
										}catch(Exception e){}
									}else if("4050".equals(obj.getString("msg"))){//验证码发送失败
										CustomToast toast = new CustomToast(UpPhoneActivity.this, "验证码发送失败,请重新获取", Toast.LENGTH_SHORT);
										toast.show();
									}else{
										try{
											startService(mIntent);
										}catch(Exception e){}
									}
								}
							} catch (JSONException e) {
								try{
									Toast.makeText(UpPhoneActivity.this, "数据信息错误,请重新填写", Toast.LENGTH_SHORT).show();
								}catch(Exception e1){}
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
		
		// 验证完整性
		public void isverificationup(boolean isPhoneNUll,boolean isCodeNull,boolean phone){
			if (isPhoneNUll == false) {//手机号为空或格式错误
				CustomToast toast = new CustomToast(UpPhoneActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT);
				toast.show();
			} else if(isCodeNull == false){//验证码为空
				CustomToast toast = new CustomToast(UpPhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT);
				toast.show();
			}else if(phone == false){//手机号已存在
				CustomToast toast = new CustomToast(UpPhoneActivity.this, "手机号已注册", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		
		
		
		
		
	/**
	 * 验证码倒计时
	 */
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// During the countdown msg.obj holds the seconds left as text; "60" becomes the label
			// "60秒", and the button stays disabled until the end message arrives.
			if(msg.what == RegisterCodeTimerService.RegisterCodeTimer.IN_RUNNING){//倒计时中
				suTime = Integer.parseInt(msg.obj.toString());
				upphonebtn_sendval.setText(suTime + "秒");
				upphonebtn_sendval.setEnabled(false);
			}else if(msg.what == RegisterCodeTimerService.RegisterCodeTimer.END_RUNNING){//计时完毕时触发
				// At the end msg.obj carries the button's new label, which is shown as given.
				upphonebtn_sendval.setEnabled(true);
				upphonebtn_sendval.setText(msg.obj.toString());
			}
		}
	};
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// suTime is set by every running tick and is not reset at the end, so the service is
		// stopped here only if no tick with a nonzero value has arrived.
		if(suTime == 0){
			stopService(mIntent);
		}
		
	}
}
