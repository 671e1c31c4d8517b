/*
 * Drives a phone-number sign-up screen: it asks the server to text a verification code, checks the
 * form fields in a fixed order, then posts the registration and, on success, saves the returned
 * user to shared preferences and opens MainActivity. The resend countdown runs in
 * RegisterCodeTimerService, which reports back through mCodeHandler; that handler disables the
 * code button while ticking and stores the remaining seconds in suTime. onCreateView must run
 * before any click arrives, because it builds the view and sets mIntent, mAbHttpUtil and the
 * preferences editor that every click path uses.
 */
package com.talrovo.cometolife.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.KuaiLaiActivity;
import com.talrovo.cometolife.activity.LoginActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.UserInfoBean;
import com.talrovo.cometolife.service.RegisterCodeTimerService;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every clickable view is routed through one switch on
 * the view id in onClick.
 */
public class RegisterFagment extends Fragment implements View.OnClickListener{
	private View mView;
	private EditText registeredit_call,registeredit_val,registeredit_new,registereidt_old;
	private Button registerbtn_val,registerbtn_regsiter,registerbtn_login;
	private CheckBox register_box;
	private RelativeLayout reister_box_ll;
	private UserInfoBean userBean;
	/**
	 * Taken from MyApplication rather than opened here, so the keys written below land in whatever
	 * preference file the rest of the app reads.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor edit;
	private TextView look_xieyi;
	private Intent mIntent;
	private AbHttpUtil mAbHttpUtil;
	private LayoutInflater mInflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so layout params declared on its root are not
		// applied against the container.
		mView=inflater.inflate(R.layout.register_frag_layout, null);
		init();
		// The handler is registered through a static setter, so the service reports to whichever
		// fragment instance registered last; this runs on every view creation so a recreated
		// fragment receives the ticks.
		RegisterCodeTimerService.setHandler(mCodeHandler);
		// Built once and reused to both start and stop the countdown service; stopService matches
		// on this intent's component.
		mIntent=new Intent(getActivity(),RegisterCodeTimerService.class);
		mAbHttpUtil=MyApplication.getmAbHttpUtil();
		settings=MyApplication.getSharedPreferences();
		// Several callbacks below write through this one editor and call commit, which writes to
		// disk synchronously and returns only when done.
		edit=settings.edit();
		return mView;
	}
	
	private void init(){
		registeredit_call=(EditText) mView.findViewById(R.id.registeredit_call);
		registeredit_val=(EditText) mView.findViewById(R.id.registeredit_val);
		registeredit_new=(EditText) mView.findViewById(R.id.registeredit_new);
		registereidt_old=(EditText)mView.findViewById(R.id.registereidt_old);
		registerbtn_val=(Button) mView.findViewById(R.id.registerbtn_val);
		registerbtn_regsiter=(Button) mView.findViewById(R.id.registerbtn_regsiter);
		registerbtn_login=(Button) mView.findViewById(R.id.registerbtn_login);
		register_box=(CheckBox) mView.findViewById(R.id.register_box);
		reister_box_ll=(RelativeLayout) mView.findViewById(R.id.reister_box_ll);
		look_xieyi=(TextView) mView.findViewById(R.id.look_xieyi);
		look_xieyi.setOnClickListener(this);
		reister_box_ll.setOnClickListener(this);
		registerbtn_val.setOnClickListener(this);
		registerbtn_login.setOnClickListener(this);
		registerbtn_regsiter.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerbtn_val:
			// An empty or malformed number passes false as the first flag, which makes
			// isverification show the phone-number prompt and sends no request.
			if("".equals(registeredit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			}else if(!AbStrUtil.isMobileNo(registeredit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			}else{
				// The HTTP callback arrives later, so each step re-checks getActivity(); a
				// fragment that is no longer attached returns null there.
				if(getActivity() != null){
					AbRequestParams params = new AbRequestParams();
					params.put("mobile",registeredit_call.getText().toString());
					String url = "http://203.0.113.10/comeonlife/back/trade/sendsMs.action";
					mAbHttpUtil.post(getActivity(), url, params,new AbStringHttpResponseListener(){
						@Override
						public void onStart() {
							
						}
						@Override
						public void onFinish() {
							
						}
						@Override
						public void onFailure(int statusCode, String content,Throwable error){
							// Status 600 gets the connection message, and any other failure gets
							// the resend message; the first branch relies on the try block instead
							// of a null check on the activity.
							if(statusCode==600){
								try {
									Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
								} catch (Exception e2) {
								}
							}else if(getActivity() != null){
								Toast.makeText(getActivity(), "验证码发送失败,请重新获取", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onSuccess(int statusCode, String content) {
							if(getActivity() != null){
								if(!"".equals(content)){
									try {
										JSONObject obj = new JSONObject(content);
										if(obj.length()>=0){
											// The server's reply is read from the msg field: 4051
											// and 4050 each show a message, and any other reply,
											// including one with no msg key, reaches the else
											// branch and starts the countdown service.
											if("4051".equals(obj.getString("msg"))){
												try {
													CustomToast toast = new CustomToast(getActivity(),"该手机号已是会员，请通过忘记密码功能找回密码", Toast.LENGTH_LONG); 
													toast.show();
												} catch (Exception e) {
												}
											}else if("4050".equals(obj.getString("msg"))){
												CustomToast toast = new CustomToast(getActivity(),"验证码发送失败,请重新获取", Toast.LENGTH_SHORT); 
												toast.show();
											}else{
												try {
													getActivity().startService(mIntent);
												} catch (Exception e) {
												}
											}
										}
									} catch (JSONException e) {
										try {
											Toast.makeText(getActivity(), "数据信息错误,请重新填写", Toast.LENGTH_SHORT).show();
										} catch (Exception e2) {
										}
										e.printStackTrace();
									}
								}
							}
						}
					});
				}
			}
			break;
		case R.id.reister_box_ll:
			// The whole row toggles the checkbox, so a tap anywhere in the row flips agreement on
			// or off.
			register_box.setChecked(!register_box.isChecked());
			break;
		case R.id.look_xieyi://跳转到《快来生活》
			Intent klintent = new Intent(getActivity(), KuaiLaiActivity.class);
			getActivity().startActivity(klintent);
		break;
		case R.id.registerbtn_regsiter:
			// The checks run in order and stop at the first failure: phone empty, phone malformed,
			// code empty, password empty, confirmation empty, passwords differ, terms not
			// accepted. For example, a valid phone, an empty code and unequal passwords reports
			// only the code problem.
			if("".equals(registeredit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			}else if(!AbStrUtil.isMobileNo(registeredit_call.getText().toString())){
				isverification(false, true, true, true, true, true);
			}else if("".equals(registeredit_val.getText().toString())){
				isverification(true, true, false, true, true, true);
			}else if("".equals(registeredit_new.getText().toString())){
				isverification(true, false, true, true, true, true);
			}else if("".equals(registereidt_old.getText().toString())){
				isverification(true, true, true, false, true, true);
			}else if(!registeredit_new.getText().toString().equals(registereidt_old.getText().toString())){
				isverification(true, true, true, false, true, true);
			}else if(!register_box.isChecked()){
				isverification(true, true, true, true, true, false);
			}else{
				if(getActivity() != null){
				AbRequestParams params = new AbRequestParams();
				params.put("user.phone", registeredit_call.getText().toString());
				params.put("user.password",registeredit_new.getText().toString());
				params.put("code", registeredit_val.getText().toString());
				// The push client id is sent with the registration under the CID key.
				params.put("CID", PushManager.getInstance().getClientid(getActivity()));
				String url = "http://203.0.113.10/comeonlife/back/user/register.action";
				mAbHttpUtil.post(getActivity(), url, params,new AbStringHttpResponseListener(){
					@Override
					public void onStart() {
						// onStart shows the progress dialog and onFinish removes it; both are
						// wrapped so a detached fragment cannot throw out of the callback.
						try {
							AbProgressDialogFragment2.showProgressDialog2(getActivity(), 0,"正在注册...");
						} catch (Exception e) {
						}
					}
					@Override
					public void onFinish() {
						try {
							AbDialogUtil.removeDialog(getActivity());
						} catch (Exception e) {
						}
					}
					@Override
					public void onFailure(int statusCode, String content,Throwable error){
						try {
							// A failed request sets the Loginsucceed flag back to 0 before the
							// message is shown.
							edit.putInt("Loginsucceed", 0);
							edit.commit();
							if(statusCode==600){
								Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(), "注册失败,请重新注册", Toast.LENGTH_SHORT).show();
							}
							
						} catch (Exception e) {
						}
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						if(getActivity() != null){
							if(!"".equals(content)){
								try {
									JSONObject obj = new JSONObject(content);
									if(obj.length()>=0){
										// A reply without a msg key is treated as the new user
										// record; any missing field makes a getter throw
										// JSONException, which falls to the data-error toast
										// below.
										if(!obj.has("msg")){
											userBean=new UserInfoBean();
											userBean.setHeadPhoto(obj.getString("headPhoto"));
											userBean.setId(obj.getInt("id"));
											userBean.setFirstOrder(obj.getBoolean("isFirstOrder"));
											userBean.setPassword(obj.getString("password"));
											userBean.setPhone(obj.getString("phone"));
											userBean.setRegTime(obj.getString("regTime"));
											userBean.setUserName(obj.getString("userName"));
											userBean.setHaveAddress(obj.getBoolean("isHaveAddress"));
											// These keys mirror the bean's fields so other screens
											// can rebuild the logged-in user from preferences;
											// Loginsucceed set to 1 marks the session as active.
											edit.putInt("sharid", obj.getInt("id"));
											edit.putString("sharuserName",obj.getString("userName"));
											edit.putString("sharHead",obj.getString("headPhoto"));
										    edit.putString("sharPhone", obj.getString("phone"));
										    edit.putString("sharpwd",obj.getString("password"));
										    edit.putBoolean("isFirstOrderflag", obj.getBoolean("isFirstOrder"));
										    edit.putBoolean("isHaveAddressflag", obj.getBoolean("isHaveAddress"));
										    edit.putInt("Loginsucceed", 1);
										    edit.commit();
										    // The countdown service is stopped before leaving,
										    // since the handler would otherwise keep updating a
										    // button on a finished screen.
										    getActivity().stopService(mIntent);
										    Intent loginIntent = new Intent(getActivity(), MainActivity.class);
											getActivity().startActivity(loginIntent);
											getActivity().finish();
										}else{
											// The dialog is removed here as well as in onFinish,
											// so the error toast is not shown beneath it; 4001,
											// 4002 and 4050 each get their own message, and any
											// other msg shows nothing.
											AbDialogUtil.removeDialog(getActivity());
											if("4001".equals(obj.getString("msg"))){
												try {
													CustomToast toast = new CustomToast(getActivity(),"该手机号已是会员", Toast.LENGTH_SHORT); 
													toast.show();
												} catch (Exception e) {
												}
											}else if("4002".equals(obj.getString("msg"))){
												try {
													CustomToast toast = new CustomToast(getActivity(),"验证码错误", Toast.LENGTH_SHORT); 
													toast.show();
												} catch (Exception e) {
												}
											}else if("4050".equals(obj.getString("msg"))){
												try {
													CustomToast toast = new CustomToast(getActivity(),"注册失败,请重新注册", Toast.LENGTH_SHORT); 
													toast.show();
												} catch (Exception e) {
												}
											}
										}
									}
								} catch (JSONException e) {
									try {
										CustomToast toast = new CustomToast(getActivity(),"数据信息错误,请重新填写", Toast.LENGTH_SHORT); 
										toast.show();
									} catch (Exception e2) {
									}
									e.printStackTrace();
								}
							}
						}
					}
				});
				}
			}
			break;
		case R.id.registerbtn_login://跳转登录
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		default:
			break;
		}
	}
	
	/**
	 * 按顺序检查各项校验结果，对第一个未通过的项给出提示
	 */
	@SuppressWarnings("deprecation")
	public void isverification(boolean isPhoneNUll,
			boolean isPasswordNull, boolean isCodeNull, boolean AffirmPassword,
			boolean phone, boolean termsofservice) {
		// Only the first false flag, in this order, produces a toast; all true shows nothing. The
		// phone flag is checked by no caller in this class, which always passes true for it.
		if (!isPhoneNUll) {
			CustomToast toast = new CustomToast(getActivity(),"请填写正确的手机号", Toast.LENGTH_SHORT); 
			toast.show();
		} else if (!isCodeNull) {
			CustomToast toast = new CustomToast(getActivity(),"验证码错误", Toast.LENGTH_SHORT); 
			toast.show();
		} else if (!isPasswordNull) {
			CustomToast toast = new CustomToast(getActivity(),"密码不能为空", Toast.LENGTH_SHORT); 
			toast.show();
		} else if (!AffirmPassword) {
			CustomToast toast = new CustomToast(getActivity(),"确认密码和密码不一致", Toast.LENGTH_SHORT); 
			toast.show();
		} else if (!phone) {
			CustomToast toast = new CustomToast(getActivity(),"手机号已注册", Toast.LENGTH_SHORT); 
			toast.show();
		} else if (!termsofservice) {
			CustomToast toast = new CustomToast(getActivity(),"您还未同意《快来生活》协议", Toast.LENGTH_SHORT); 
			toast.show();
		}

	}
	
	
	/**
	 * Remaining countdown seconds; 0 means the timer is not running, either never started or
	 * finished.
	 */
	int suTime=0;
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler=new Handler(){
		public void handleMessage(Message msg) {
			// IN_RUNNING carries the seconds left as msg.obj and locks the button; END_RUNNING
			// carries the label to restore and unlocks it.
			if(msg.what == RegisterCodeTimerService.RegisterCodeTimer.IN_RUNNING){
				// The seconds arrive as an object and are parsed from its string form, so a
				// non-numeric payload would throw NumberFormatException on the main thread.
				suTime=Integer.parseInt(msg.obj.toString());
				registerbtn_val.setText(suTime+"秒");
				registerbtn_val.setEnabled(false);
			}else if(msg.what == RegisterCodeTimerService.RegisterCodeTimer.END_RUNNING){
				registerbtn_val.setEnabled(true);
				registerbtn_val.setText(msg.obj.toString());
				suTime=0;
			};
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The service is stopped only when no countdown is active; a running countdown keeps its
		// service alive past this fragment, and the static handler lets the next instance pick up
		// the ticks.
		if(suTime==0){
		    getActivity().stopService(mIntent);	
		}
	}

}
