/*
 * Shows the signed-in user's account screen. On creation it loads the id, name, phone, head photo
 * path and password from shared preferences into a UserInfoBean and displays them. It also opens
 * editor screens for the name, phone and password; those edits come back as local
 * "MessageBroadcast" broadcasts, which update the labels, the bean and the preferences. A head
 * photo change goes through the gallery or the camera, then CropImageActivity, then a background
 * multipart upload that reports 200 or 201 to mHandler; on 200 the user record is fetched again so
 * the new photo path is stored. Logout clears the login flag, sends a logout request with up to
 * three attempts, opens the login screen and calls the application's exit().
 */
package com.talrovo.cometolife.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.igexin.sdk.PushManager;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.Constant;
import com.talrovo.cometolife.bean.FormFile;
import com.talrovo.cometolife.bean.UserInfoBean;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.SocketHttpRequester;
import com.talrovo.cometolife.util.UiUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends AbActivity implements View.OnClickListener {

	// 标题++++++++++++++++++++++++++++++++++********************
	private RelativeLayout activity_title_id; // 标题的背景
	private Button activity_back; // 返回键
	private TextView activity_title; // 显示文本

	// 我的消息+++++++++++++++++++++++++++++++++++++++*********
	private ImageView myimg_head;
	private TextView mytxt_name, mytxt_call;
	private ImageView myimg_upname, myimg_upcall, myimg_uppwd;
	private RelativeLayout myrl_upname, myrl_upphone, myrl_uppwd;
	private Button my_btn_concel;
	// 网络连接请求
	private AbHttpUtil mAbHttpUtil = null;
	private SharedPreferences settings;
	private UserInfoBean uBean; // 用户信息实体
	private MyBroadcast myBroadcast;
	/**
	 * Reset to 0 before each logout sequence and raised by each failure or "4050" reply, so one
	 * sequence sends at most three requests: the first and two retries.
	 */
	private int logoutTries; // 注销请求失败的次数,最多共请求3次

	/**
	 * path is the cropped image's file path; path_name is the text after its last "/", so
	 * "/a/b/123.jpg" gives "123.jpg", which is only logged.
	 */
	String path = "", path_name = "";
	/**
	 * Stays null when init finds no image download directory.
	 */
	private File PHOTO_DIR = null;
	private String mFileName;

	/**
	 * First the file the camera writes into, then replaced by the cropped file, which is what
	 * upDateHead uploads.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and lets the upload thread touch the UI. The progress dialog is removed for every
	 * message. 200 re-fetches the user record and shows a success toast, and 201 shows a failure
	 * toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AbDialogUtil.removeDialog(MyMessageActivity.this);
			switch (msg.what) {
			case 200:
				upHead();
				CustomToast ct2 = new CustomToast(MyMessageActivity.this,
						"修改头像成功", Toast.LENGTH_SHORT);
				ct2.show();
				break;
			case 201:
				CustomToast ct = new CustomToast(MyMessageActivity.this, "修改头像失败",
						Toast.LENGTH_SHORT);
				ct.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		settings = MyApplication.getSharedPreferences();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		myBroadcast = new MyBroadcast();
		// Paired with the unregister in onDestroy; the editor screens report their changes through
		// this action instead of activity results.
		LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcast, new IntentFilter("MessageBroadcast"));
		uBean = new UserInfoBean();
		// Must run before showMyMessage, which writes into the views that init looks up.
		init();
		if (this != null) {
			showMyMessage();
		}
		// Registers this activity with the application object, whose exit() the logout path calls.
		MyApplication.getInstance().addActivity(MyMessageActivity.this);
	}

	// 初始化组件
	private void init() {
		// 标题+++++++++++++++++*****************
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("我的账户");

		// 我的消息－－++++++++++++++++++++++++++
		myimg_head = (ImageView) findViewById(R.id.myimg_head);
		mytxt_name = (TextView) findViewById(R.id.mytxt_name);
		mytxt_call = (TextView) findViewById(R.id.mytxt_call);
		myimg_upname = (ImageView) findViewById(R.id.myimg_upname);
		myimg_upcall = (ImageView) findViewById(R.id.myimg_upcall);
		myimg_uppwd = (ImageView) findViewById(R.id.myimg_uppwd);
		myrl_upname = (RelativeLayout) findViewById(R.id.myrl_upname);
		myrl_upphone = (RelativeLayout) findViewById(R.id.myrl_upphone);
		myrl_uppwd = (RelativeLayout) findViewById(R.id.myrl_uppwd);
		my_btn_concel = (Button) findViewById(R.id.my_btn_concel);
		myimg_upname.setOnClickListener(this);
		myimg_upcall.setOnClickListener(this);
		myimg_uppwd.setOnClickListener(this);
		myrl_upname.setOnClickListener(this);
		myrl_upphone.setOnClickListener(this);
		myrl_uppwd.setOnClickListener(this);
		myimg_head.setOnClickListener(this);
		my_btn_concel.setOnClickListener(this);
		// If this is empty a toast is shown and PHOTO_DIR stays null.
		String photo_dir = AbFileUtil.getImageDownloadDir(this);
		if (AbStrUtil.isEmpty(photo_dir)) {
			CustomToast ct = new CustomToast(MyMessageActivity.this, "存储卡不存在",
					Toast.LENGTH_SHORT);
			ct.show();
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
	}

	// 显示用户信息 ----------------------**************----------------
	private void showMyMessage() {
		// Missing keys give an id of -1 and empty strings, and those values go to the editor
		// screens and the server unchanged.
		uBean.setId(settings.getInt("sharid", -1));
		uBean.setHeadPhoto(settings.getString("sharHead", ""));
		uBean.setPhone(settings.getString("sharPhone", ""));
		uBean.setUserName(settings.getString("sharuserName", ""));
		uBean.setPassword(settings.getString("sharpwd", ""));
		mytxt_name.setText(uBean.getUserName());
		mytxt_call.setText(uBean.getPhone());
		AbImageLoader loader = new AbImageLoader(MyMessageActivity.this);
		// Appends the stored sharHead value to a fixed server prefix; an empty value leaves only
		// the prefix.
		String url = "http://203.0.113.12/comeonlife/" + uBean.getHeadPhoto();
		loader.display(myimg_head, url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_message, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each row and its icon start the same editor with the same extras, and the title bar and
		// back button both just finish.
		switch (v.getId()) { // 显示标题
		case R.id.activity_title_id: // 返回
			MyMessageActivity.this.finish();
			break;
		case R.id.activity_back: // 返回
			MyMessageActivity.this.finish();
			break;
		case R.id.myrl_upname:
			Intent upnameIntent2 = new Intent(MyMessageActivity.this,
					UpNameActivity.class);
			upnameIntent2.putExtra("upIdextra", uBean.getId());
			upnameIntent2.putExtra("upNameextra", uBean.getUserName());
			startActivity(upnameIntent2);
			break;
		case R.id.myimg_upname:
			Intent upnameIntent = new Intent(MyMessageActivity.this,
					UpNameActivity.class);
			upnameIntent.putExtra("upIdextra", uBean.getId());
			upnameIntent.putExtra("upNameextra", uBean.getUserName());
			startActivity(upnameIntent);
			break;
		case R.id.myimg_head:
			mediaOrPhoto();
			break;
		case R.id.myrl_upphone:
			Intent upphoneIntent2 = new Intent(MyMessageActivity.this,
					UpPhoneActivity.class);
			upphoneIntent2.putExtra("upIdextra", uBean.getId());
			upphoneIntent2.putExtra("upPhoneextra", uBean.getPhone());
			startActivity(upphoneIntent2);
			break;
		case R.id.myimg_upcall:
			Intent upphoneIntent = new Intent(MyMessageActivity.this,
					UpPhoneActivity.class);
			upphoneIntent.putExtra("upIdextra", uBean.getId());
			upphoneIntent.putExtra("upPhoneextra", uBean.getPhone());
			startActivity(upphoneIntent);
			break;
		case R.id.myrl_uppwd:
			Intent uppwdIntent2 = new Intent(MyMessageActivity.this,
					UpPasswordActivity.class);
			uppwdIntent2.putExtra("upIdextra", uBean.getId());
			uppwdIntent2.putExtra("uppwdextra", uBean.getPassword());
			startActivity(uppwdIntent2);
			break;
		case R.id.myimg_uppwd:
			Intent uppwdIntent = new Intent(MyMessageActivity.this,
					UpPasswordActivity.class);
			uppwdIntent.putExtra("upIdextra", uBean.getId());
			uppwdIntent.putExtra("uppwdextra", uBean.getPassword());
			startActivity(uppwdIntent);
			break;
		// Logout confirmation. The negative button carries the confirm label and does the logout,
		// while the positive one, labelled cancel, only closes the dialog.
		case R.id.my_btn_concel:
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(
					MyMessageActivity.this);
			mBuilder.setTitle("提示");
			mBuilder.setCancelable(false);
			mBuilder.setMessage("注销后要重新登录哦");

			mBuilder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 修改成【未登录】状态
							SharedPreferences.Editor edit = settings.edit();
							// Cleared before any network call, so the user is logged out on the
							// device even if the server request never succeeds.
							edit.putInt("Loginsucceed", 0);
							edit.commit();
							// Gives this logout sequence a fresh budget of three requests.
							logoutTries = 0;
							logout();
							Intent intent = new Intent(MyMessageActivity.this,
									LoginActivity.class);
							MyMessageActivity.this.startActivity(intent);
							// Exceptions from turning off push or from exit() are swallowed; by
							// this point the login activity has already been started.
							try {
								PushManager.getInstance().turnOffPush(MyMessageActivity.this);
								MyApplication.getInstance().exit();
							} catch (Exception e) {
							}
						}
					});
			mBuilder.setPositiveButton("取消", null);
			mBuilder.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 检查存储卡后拍照
	 */
	private void doPickPhotoAction() {
		// The camera is only offered when external storage is mounted, because the photo is
		// written to a file.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			CustomToast ct = new CustomToast(MyMessageActivity.this, "没有可用的存储卡",
					Toast.LENGTH_SHORT);
			ct.show();
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		try {
			// 启动相机拍照，照片保存到 PHOTO_DIR 下
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE",
					null);
			// "output" is the camera's extra-output key, so the full image is written to
			// mCurrentPhotoFile. That is why the CAMERA_WITH_DATA result reads this field rather
			// than the returned intent.
			intent.putExtra("output",
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.CAMERA_WITH_DATA);
		} catch (Exception e) {
			CustomToast ct = new CustomToast(MyMessageActivity.this, "未找到系统相机程序",
					Toast.LENGTH_SHORT);
			ct.show();
		}
	}

	/**
	 * Builds the head photo dialog: one button picks an image from the gallery, one takes a photo,
	 * and one closes the dialog. The first two remove the dialog before starting their activity.
	 */
	public void mediaOrPhoto() {
		final View mView = LayoutInflater.from(MyMessageActivity.this).inflate(
				R.layout.uphead_dialog, null);
		Button uphead_pictures = (Button) mView
				.findViewById(R.id.uphead_pictures);
		Button uphead_choose = (Button) mView.findViewById(R.id.uphead_choose);
		Button uphead_cancel = (Button) mView.findViewById(R.id.uphead_cancel);
		uphead_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(MyMessageActivity.this);
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					CustomToast ct = new CustomToast(MyMessageActivity.this,
							"没有找到照片", Toast.LENGTH_SHORT);
					ct.show();
				}
			}
		});
		uphead_pictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(MyMessageActivity.this);
				doPickPhotoAction();
			}
		});
		uphead_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(mView);
			}
		});
		AbDialogUtil.showDialog(mView, Gravity.CENTER);
	}

	/**
	 * 处理相册选图、拍照和裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Any result other than RESULT_OK is ignored, so a cancelled pick, photo or crop starts no
		// upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Gallery flow: the returned Uri is turned into a file path; an empty path shows a
			// toast, otherwise the path is sent to the crop screen.
			case Constant.PHOTO_PICKED_WITH_DATA:
				Uri uri = mIntent.getData();
				String currentFilePath = UiUtil.getPath(uri,
						MyMessageActivity.this);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent intent = new Intent(MyMessageActivity.this,
							CropImageActivity.class);
					intent.putExtra("PATH", currentFilePath);
					startActivityForResult(intent, Constant.CAMERA_CROP_DATA);
				} else {
					AbToastUtil.showToast(MyMessageActivity.this, "未在存储卡中找到这个文件 ");
				}
				break;
			// Both the gallery and the camera flows end here. The crop screen returns the cropped
			// file's path, which becomes the upload file, and the upload gets a new millisecond
			// name.
			case Constant.CAMERA_CROP_DATA:
				// 裁剪后上传图片
				path = mIntent.getStringExtra("PATH");
				path_name = path.substring(path.lastIndexOf("/") + 1,
						path.length());
				mCurrentPhotoFile = new File(path);
				mFileName = System.currentTimeMillis() + ".jpg";
				Log.d("path", path + "----" + path_name);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes the preview at half the width and height, so a 1000x800 image shows as
				// 500x400, a quarter of the pixels.
				options.inSampleSize = 2;
				// Note that it's very important that you pass the instance of
				// options
				// that you declared earlier to the decodeFile() method.
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				myimg_head.setImageBitmap(bitmap);
				if (this != null) {
					upDateHead();
				}
				break;
			// The camera has already written to mCurrentPhotoFile, so its path goes straight to
			// the crop screen.
			case Constant.CAMERA_WITH_DATA:
				String mCurrentPhotoFilePath = mCurrentPhotoFile.getPath();
				Intent cameraIntent = new Intent(MyMessageActivity.this,
						CropImageActivity.class);
				cameraIntent.putExtra("PATH", mCurrentPhotoFilePath);
				startActivityForResult(cameraIntent, Constant.CAMERA_CROP_DATA);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 重新获取用户信息并保存头像地址
	 */
	private void upHead() {
		// Fetches the user record by id. A reply without "msg" is taken as the record, and its
		// headPhoto is written to the bean and to sharHead, so the next showMyMessage loads the
		// new photo. Replies with "msg" are ignored.
		AbRequestParams params = new AbRequestParams();
		params.put("user.id", uBean.getId() + "");
		String url = "http://203.0.113.12/comeonlife/back/user/queryUserInfo.action";
		mAbHttpUtil.post(MyMessageActivity.this, url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Status 600 shows a no-network toast; any other failure shows the error's
						// message.
						if (statusCode == 600) {
							try {
								AbDialogUtil
										.removeDialog(MyMessageActivity.this);
								Toast.makeText(MyMessageActivity.this,
										"无法连接网络,请检查网络连接", Toast.LENGTH_SHORT)
										.show();
							} catch (Exception e) {
							}
						} else {
							try {
								AbDialogUtil
										.removeDialog(MyMessageActivity.this);
								Toast.makeText(MyMessageActivity.this,
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (MyMessageActivity.this != null) {
							if (!"".equals(content)) {
								try {
									if (!new JSONObject(content).has("msg")) {// 不含msg时返回的是用户信息
										JSONObject obj = new JSONObject(content);
										if (obj.length() >= 0) {
											// getString throws JSONException if headPhoto is
											// absent; the catch below then leaves the bean and the
											// preferences unchanged.
											uBean.setHeadPhoto(obj
													.getString("headPhoto"));
											SharedPreferences.Editor edit = settings
													.edit();
											edit.putString("sharHead",
													obj.getString("headPhoto"));
											edit.commit();
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	private void upDateHead() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user.id", uBean.getId() + "");
		// The cropped file is sent under the form field "file", named with mFileName, together
		// with the user id.
		FormFile files = new FormFile(mFileName, mCurrentPhotoFile, "file", null);
		try {
			// Shown before the thread starts; mHandler removes dialogs when the result message
			// arrives.
			AbProgressDialogFragment2.showProgressDialog2(
					MyMessageActivity.this, 0,
					"正在修改头像...");
		} catch (Exception e) {
		}
		// The upload runs off the main thread and reports only through mHandler: true sends 200,
		// while false or any exception sends 201.
		Thread thread = new Thread() {
			public void run() {
				try {
					// 上传头像图片
					boolean flag = SocketHttpRequester.post(
							"http://203.0.113.12/comeonlife/back/user/updateHeadPhoto.action",
							params, files);
					if (flag) {
						mHandler.sendEmptyMessage(200);
					} else {
						mHandler.sendEmptyMessage(201);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(201);
				}
			}
		};
		thread.start();
	}

	/**
	 * Sends the push client id and the stored user id. A failure, or a success whose "msg" is
	 * "4050", triggers another call while the shared logoutTries count allows it. Other replies
	 * end the sequence, and a reply without "msg" throws JSONException, which is caught and
	 * printed.
	 */
	private void logout() {
		AbRequestParams params = new AbRequestParams();
		params.put("userloginlog.sid",
				PushManager.getInstance().getClientid(this));
		params.put("userloginlog.users.id", settings.getInt("sharid", -1) + "");
		String url = "http://203.0.113.12/comeonlife/back/user/logout.action";
		mAbHttpUtil.post(MyMessageActivity.this, url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Pre-increment: failures with counts 0 and 1 become 1 and 2 and retry,
						// and the third failure makes 3 and stops.
						if (++logoutTries < 3) {
							logout();
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (MyMessageActivity.this != null) {
							if (!"".equals(content)) {
								try {
									JSONObject jsonObj = new JSONObject(content);
									String msg = jsonObj.getString("msg");
									if ("4050".equals(msg) && ++logoutTries < 3) {
										logout();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops broadcasts from reaching views of a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcast);
	}

	// 广播接收者
	class MyBroadcast extends BroadcastReceiver {

		/**
		 * Checks the name, phone and password in that order and applies only the first non-empty
		 * one in each broadcast. Name and phone update their label, the bean and the preferences;
		 * the password has no label, so only the bean and the preferences change.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// One editor is shared by all branches, and commit runs only in the branch that is
			// taken, so a broadcast with no usable value writes nothing.
			SharedPreferences.Editor edit = settings.edit();
			if (bundle.getString("caseuserName") != null
					&& !"".equals(bundle.getString("caseuserName"))) {
				mytxt_name.setText(bundle.getString("caseuserName"));
				uBean.setUserName(bundle.getString("caseuserName"));
				edit.putString("sharuserName",
						bundle.getString("caseuserName"));
				edit.commit();
			} else if (bundle.getString("caseuserPhone") != null
					&& !"".equals(bundle.getString("caseuserPhone"))) {
				mytxt_call.setText(bundle.getString("caseuserPhone"));
				uBean.setPhone(bundle.getString("caseuserPhone"));
				edit.putString("sharPhone", bundle.getString("caseuserPhone"));
				edit.commit();
			} else if (intent.getStringExtra("caseuserpwd") != null
					&& !"".equals(intent.getStringExtra("caseuserpwd"))) {
				String uppwd = intent.getStringExtra("caseuserpwd");
				uBean.setPassword(uppwd);
				edit.putString("sharpwd", uppwd);
				edit.commit();
			}

		}
	}
}
