/*
 * Lets the user edit a user name and submit it to the server. onCreate reads the current name and
 * user id from the launching extras, looks up the views and installs a length filter on the name
 * field. Clicking confirm validates the text, then posts the id and new name. The reply's msg
 * value chooses the toast. On success a local "MessageBroadcast" carries the new name to receivers
 * in this package, and the screen closes.
 */
package com.talrovo.cometolife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名
 * 
 * */
public class UpNameActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout activity_title_id;// 返回
	private Button activity_back;// 返回	
	private TextView activity_title;// 标题
	private EditText upnameedit_name;// 用户名
	private Button upnamebtn_affirm;// 名字确认
	private AbHttpUtil mAbHttpUtil = null;// 网络请求
	private Intent mIntent;// 启动意图
	private Bundle mBundle;
	/**
	 * User id from the upIdextra extra, sent as user.id with the update.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_name);
		mIntent = getIntent();
		mBundle = mIntent.getExtras();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		init();
		// Budget of 16 units, where ASCII chars cost 1 and other chars 2, so for example 8 Chinese
		// characters fill it.
		limitInputLength(16);// 限制用户名长度为16

	}

	/**
	 * 为控件添加相应的事件
	 */
	private void init() {
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("修改用户名");
		upnameedit_name = (EditText) findViewById(R.id.upnameedit_name);
		upnamebtn_affirm = (Button) findViewById(R.id.upnamebtn_affirm);
		upnamebtn_affirm.setOnClickListener(this);
		// Pre-fills the field with the name passed in the upNameextra extra.
		upnameedit_name.setText(mBundle.getString("upNameextra"));
		id = mBundle.getInt("upIdextra");
	}

	/**
	 * 限制用户输入文字长度(非ASCII字符按2计)
	 */
	private void limitInputLength(final int maxLen) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end,
					Spanned dest, int dstart, int dend) {
				int dindex = 0;
				int count = 0;
				while (count <= maxLen && dindex < dest.length()) {
					char c = dest.charAt(dindex++);
					// dindex has already moved past c, so this skips the chars at dstart to
					// dend-1, the span the edit replaces.
					if (dindex > dstart && dindex <= dend) {
						continue;// 被替换的部分不计
					}
					if (c < 128) {
						count = count + 1;
					} else {
						count = count + 2;
					}
				}
				// The remaining text alone is over the limit, so the whole insertion is rejected.
				if (count > maxLen) {
					return "";
				}
				int sindex = 0;
				while (count <= maxLen && sindex < src.length()) {
					char c = src.charAt(sindex++);
					if (c < 128) {
						count = count + 1;
					} else {
						count = count + 2;
					}
				}
				if (count > maxLen) {
					// Before the last char the total was at most maxLen, so dropping that one char
					// always brings the result back within the limit.
					sindex--;
				}
				return src.subSequence(0, sindex);
			}
		};
		upnameedit_name.setFilters(new InputFilter[] { filter });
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
		case R.id.upnamebtn_affirm:
			// The empty check must come first, because substring(0, 1) on an empty string throws.
			if (AbStrUtil.isEmpty(upnameedit_name.getText()
					.toString())) {
				CustomToast ct = new CustomToast(UpNameActivity.this,"请填写用户名", Toast.LENGTH_SHORT);
				ct.show();
			} else if (AbStrUtil.isNumber(upnameedit_name.getText().toString()
					.substring(0, 1))) {
				CustomToast ct = new CustomToast(UpNameActivity.this,"只能以中文或英文字母开头", Toast.LENGTH_SHORT);
				ct.show();
			} else {
				if (UpNameActivity.this != null) {
					AbRequestParams params = new AbRequestParams();
					params.put("user.id", id + "");
					params.put("user.userName", upnameedit_name.getText()
							.toString());
					String url = "http://203.0.113.10/service/back/user/updateUserName.action";
					mAbHttpUtil.post(UpNameActivity.this, url, params,
							new AbStringHttpResponseListener() {

								@Override
								public void onStart() {
									// Shows a progress dialog for the request;
									// AbDialogUtil.removeDialog in onFinish takes it down.
									// Exceptions are swallowed on both sides.
									try {
										AbProgressDialogFragment2
												.showProgressDialog2(
														UpNameActivity.this, 0,
														"正在修改...");
									} catch (Exception e) {

									}
								}

								@Override
								public void onFinish() {
									// 移除dialog
									try {
										AbDialogUtil
												.removeDialog(UpNameActivity.this);
									} catch (Exception e) {

									}

								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									// Status 600 gets the no-connection toast; any other failure
									// status gets the generic failure toast.
									if (statusCode == 600) {
										try {
											Toast.makeText(
													UpNameActivity.this,
													"无法连接网络,请检查网络连接",
													Toast.LENGTH_SHORT).show();
										} catch (Exception e) {

										}

									} else {
										Toast.makeText(UpNameActivity.this, "修改失败",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onSuccess(int statusCode,
										String content) {

									if (UpNameActivity.this != null) {

										// An empty body produces no feedback at all.
										if (!"".equals(content)) {

											JSONObject obj;
											try {
												obj = new JSONObject(content);
												if (obj.length() >= 0) {
													// The msg value chooses the outcome. 4000 is
													// success, 4001 shows the name-taken toast, 4002 the
													// same-as-old toast, and 4050 the failure toast. Any
													// other value shows nothing and leaves the screen
													// open.
													if ("4000".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpNameActivity.this,
																	"修改成功", Toast.LENGTH_SHORT);
															ct.show();
															
															// Local broadcast carrying the new name under
															// caseuserName, limited to this app's package, sent
															// before the screen finishes.
															Intent mIntent = new Intent("MessageBroadcast");//声明广播Intent
															mIntent.setPackage(UpNameActivity.this.getPackageName());
															mIntent.putExtra("caseuserName", upnameedit_name.getText().toString());
															LocalBroadcastManager.getInstance(UpNameActivity.this).sendBroadcast(mIntent);
															UpNameActivity.this.finish();
														} catch (Exception e) {

														}
													} else if ("4001".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpNameActivity.this,
																	"此用户名被占用了哦", Toast.LENGTH_SHORT);
															ct.show();
														} catch (Exception e) {

														}
													} else if ("4002".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpNameActivity.this,
																	"新旧用户名不能相同哦",
																	Toast.LENGTH_SHORT);
															ct.show();
														} catch (Exception e) {

														}
													} else if ("4050".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpNameActivity.this,
																	"修改失败", Toast.LENGTH_SHORT);
															ct.show();
														} catch (Exception e) {

														}
													}
												}
											} catch (JSONException e) {
												// An unparseable body, or one without msg, shows the
												// network-error toast instead.
												try {
													CustomToast toast = new CustomToast(
															UpNameActivity.this,
															"网络异常", Toast.LENGTH_SHORT);
													toast.show();
												} catch (Exception err) {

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

		default:
			break;
		}

	}

}
