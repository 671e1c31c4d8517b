/*
 * Lets the user change a password by entering the current one and the new one twice. onCreate
 * reads the user id from the launching extras, looks up the views and puts one shared length
 * filter on all three fields. Clicking confirm checks the fields in order, then posts the id, new
 * password and current password. The reply's msg value chooses the toast. On success a local
 * "MessageBroadcast" carries the new password to receivers in this package, and the screen closes.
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
 * 修改密码
 * 
 * */
public class UpPasswordActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout activity_title_id;// 返回
	private Button activity_back;// 返回
	private TextView activity_title;// 标题
	private Button uppwd_btn_affirm;// 密码确认
	private EditText uppwd_currentpwd, uppwd_new, uppwd_affiom;// 当前密码，新密码，确认新密码
	private AbHttpUtil mAbHttpUtil = null;// 网络请求
	private Intent mIntent;// 启动意图
	/**
	 * Launching extras; only upIdextra is read, when the request is built.
	 */
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_password);
		mIntent = getIntent();
		mBundle = mIntent.getExtras();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		init();
		// Budget of 32 units per field, where ASCII chars cost 1 and other chars 2.
		limitInputLength(32);// 限制密码长度为32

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
					// dindex has already moved past c, so the replaced span dstart to dend-1 is
					// not counted.
					if (dindex > dstart && dindex <= dend) {
						continue;// 被替换的部分不计
					}
					if (c < 128) {
						count = count + 1;
					} else {
						count = count + 2;
					}
				}
				if (count > maxLen) {
					// When the remaining text is already over the limit, the insertion is replaced
					// by a prefix of dest. The counting loop stops on the char that passed maxLen,
					// and this prefix ends just before it. For example, with 40 ASCII chars and
					// nothing replaced, the count passes 32 at dindex 33, so the first 32 chars of
					// dest are returned.
					return dest.subSequence(0, dindex - 1);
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
					sindex--;
				}
				return src.subSequence(0, sindex);
			}
		};
		// The filter holds no state beyond maxLen, so one instance serves all three fields.
		uppwd_new.setFilters(new InputFilter[] { filter });
		uppwd_affiom.setFilters(new InputFilter[] { filter });
		uppwd_currentpwd.setFilters(new InputFilter[] { filter });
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
		activity_title.setText("修改密码");
		uppwd_currentpwd = (EditText) findViewById(R.id.uppwd_currentpwd);
		uppwd_new = (EditText) findViewById(R.id.uppwd_new);
		uppwd_affiom = (EditText) findViewById(R.id.uppwd_affiom);
		uppwd_btn_affirm = (Button) findViewById(R.id.uppwd_btn_affirm);
		uppwd_btn_affirm.setOnClickListener(this);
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
		case R.id.uppwd_btn_affirm:
			// Checks run in order: current password, new password, then confirmation. An empty
			// confirmation next to a filled new password fails the equality check.
			if (AbStrUtil.isEmpty(uppwd_currentpwd.getText()
					.toString())) {
				CustomToast ct = new CustomToast(UpPasswordActivity.this,"请填写当前密码", Toast.LENGTH_SHORT);
				ct.show();
			} else if (AbStrUtil.isEmpty(uppwd_new.getText()
					.toString())) {
				CustomToast ct = new CustomToast(UpPasswordActivity.this,"请填写新密码", Toast.LENGTH_SHORT);
				ct.show();
			} else if (!uppwd_affiom.getText().toString()
					.equals(uppwd_new.getText().toString())) {
				CustomToast ct = new CustomToast(UpPasswordActivity.this,"请填写确认密码与新密码不一致", Toast.LENGTH_SHORT);
				ct.show();
			} else {
				if (UpPasswordActivity.this != null) {
					AbRequestParams params = new AbRequestParams();
					// The id comes from the upIdextra extra. user.password carries the new
					// password and password the current one.
					params.put("user.id",
							mBundle.getInt("upIdextra") + "");
					params.put("user.password", uppwd_new.getText().toString());
					params.put("password", uppwd_currentpwd.getText().toString());
					String url = "http://203.0.113.10/service/back/user/updatePassword.action";
					mAbHttpUtil.post(UpPasswordActivity.this, url, params,
							new AbStringHttpResponseListener() {

								@Override
								public void onStart() {
									// Shows a progress dialog that onFinish removes; exceptions on
									// either side are swallowed.
									try {
										AbProgressDialogFragment2
												.showProgressDialog2(
														UpPasswordActivity.this,
														0, "正在修改...");
									} catch (Exception e) {

									}
								}

								@Override
								public void onFinish() {
									// 移除dialog
									try {
										AbDialogUtil
												.removeDialog(UpPasswordActivity.this);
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
													UpPasswordActivity.this,
													"无法连接网络,请检查网络连接",
													Toast.LENGTH_SHORT).show();
										} catch (Exception e) {

										}

									} else {
										Toast.makeText(UpPasswordActivity.this, "修改失败",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onSuccess(int statusCode,
										String content) {

									if (UpPasswordActivity.this != null) {

										// An empty body produces no feedback.
										if (!"".equals(content)) {

											JSONObject obj;
											try {
												obj = new JSONObject(content);
												if (obj.length() >= 0) {
													// The msg value chooses the outcome. 4000 is
													// success, 4001 shows the current-password-mismatch
													// toast, and 4050 the failure toast. Any other value
													// shows nothing and leaves the screen open.
													if ("4000".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpPasswordActivity.this,
																	"修改成功",
																	Toast.LENGTH_SHORT);
															ct.show();
															
															// Local broadcast carrying the new password under
															// caseuserpwd, limited to this app's package, sent
															// before the screen finishes.
															Intent mIntent = new Intent("MessageBroadcast");//声明广播Intent
															mIntent.setPackage(UpPasswordActivity.this.getPackageName());
															mIntent.putExtra("caseuserpwd", uppwd_new.getText().toString());
															LocalBroadcastManager.getInstance(UpPasswordActivity.this).sendBroadcast(mIntent);
															UpPasswordActivity.this.finish();
														} catch (Exception e) {

														}
													} else if ("4001".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpPasswordActivity.this,
																	"当前密码与原密码不一致",
																	Toast.LENGTH_SHORT);
															ct.show();
														} catch (Exception e) {

														}
													} else if ("4050".equals(obj
															.getString("msg"))) {
														try {
															CustomToast ct = new CustomToast(
																	UpPasswordActivity.this,
																	"修改失败",
																	Toast.LENGTH_SHORT);
															ct.show();
														} catch (Exception e) {

														}
													}
												}
											} catch (JSONException e) {
												// An unparseable body, or one without msg, shows the
												// network-error toast.
												try {
													CustomToast toast = new CustomToast(
															UpPasswordActivity.this,
															"网络异常",
															Toast.LENGTH_SHORT);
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
