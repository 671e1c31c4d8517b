/*
 * Shows a detail web page whose address the server supplies, and lets the user share it. onCreate
 * starts ShareSDK, reads the launching extras and looks up the views. newInfo then posts the
 * publicsid id to the server. A successful reply's msg value goes through mHandler to fillData,
 * which sets up the WebView, loads the page and records the address in urls. The share button
 * later hands urls to ShareUtil and the popup. onResume closes the popup, and onDestroy stops
 * ShareSDK, matching the start in onCreate.
 */
package com.talrovo.cometolife.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kuailai_share.SharePopupWindow;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益活动
 * 
 * */
public class PublicBenefitsActivity extends BaseActivity implements
		View.OnClickListener {

	private Bundle mBundle;// 意图数据
	private TextView activity_title;// 标题
	private RelativeLayout activity_title_id;// 返回
	private RelativeLayout activity_relaRe_id;
	private ImageView activity_other_id;// other图标
	private WebView public_web;
	private WebSettings webset;
	private AbHttpUtil mAbHttpUtil = null;// 网络请求
	private String publicinfourl;// 活动详情网址
	private ProgressBar public_progressBar1;
	private SharePopupWindow share;
	private String text = "快来生活-公益活动";
	private String imageurl = "http://203.0.113.10/service/images/kl_logo.png";
	private String title = "公益活动";
	/**
	 * Address handed to the share popup; it stays empty until fillData runs, so sharing before a
	 * reply arrives passes an empty link.
	 */
	private String urls = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_benefits);

		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		share = new SharePopupWindow(PublicBenefitsActivity.this);
		mBundle = getIntent().getExtras();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		// Must run before any reply is handled, because fillData uses the public_web and progress
		// bar views that init looks up.
		init();
		if (PublicBenefitsActivity.this != null) {
			newInfo();
		}
	}

	// 收到网址后加载网页
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			fillData((String) msg.obj);
		}
	};

	/**
	 * 加载url
	 */
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);// 加载url
	}

	/**
	 * 加载活动详情网页
	 * 
	 * @param url
	 */
	private void fillData(String url) {
		// Settings are applied on each call. Wide viewport with overview mode fits the page to the
		// screen width, and JavaScript may open windows.
		webset = public_web.getSettings();

		webset.setBuiltInZoomControls(true);//显示放大缩小 
		webset.setUseWideViewPort(true);
		webset.setJavaScriptEnabled(true); // 设置webview支持javascript脚本
		webset.setJavaScriptCanOpenWindowsAutomatically(true);   //支持通过JS打开新窗口   
		webset.setLoadWithOverviewMode(true);   

		public_web.setWebViewClient(new WebViewClient() { // webview客户的端
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the link here and returning true keeps every navigation inside
						// this WebView.
						loadurl(view, url);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						Log.i("onPageStarted", "");
						// The progress bar is shown while a page loads and hidden again in
						// onPageFinished.
						public_progressBar1.setVisibility(View.VISIBLE);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.i("onPageFinished", "");
						public_progressBar1.setVisibility(View.INVISIBLE);
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Toast.makeText(PublicBenefitsActivity.this, "加载失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					}
				});
		// 加载需要显示的网页
		urls = "http://" + url;
		loadurl(public_web, "http://" + url);
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_relaRe_id = (RelativeLayout) findViewById(R.id.activity_relaRe_id);
		activity_other_id = (ImageView) findViewById(R.id.activity_other_id);
		activity_title.setText("活动详情");
		activity_relaRe_id.setVisibility(View.VISIBLE);
		activity_other_id.setImageResource(R.drawable.share);
		activity_title_id.setOnClickListener(this);
		activity_relaRe_id.setOnClickListener(this);
		public_web = (WebView) findViewById(R.id.public_web);
		public_progressBar1 = (ProgressBar) findViewById(R.id.public_progressBar1);
	}

	/**
	 * 查询公益活动详情
	 */
	private void newInfo() {
		AbRequestParams params = new AbRequestParams();
		// The id comes from the publicsid extra; string concatenation turns a missing extra into
		// the text "null".
		params.put("dynamic.id", "" + mBundle.get("publicsid"));
		String url = "http://203.0.113.10/service/back/trade/queryDynamicById.action";
		mAbHttpUtil.post(PublicBenefitsActivity.this, url, params,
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
						// Any exception while showing the error toast is swallowed, so a failed
						// request only ever ends in this toast or nothing.
						try {
							AbToastUtil.showToast(PublicBenefitsActivity.this,
									error.getMessage());
						} catch (Exception e) {

						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (this != null) {
							// An empty body is ignored. A body that is not JSON, or has no msg,
							// lands in the catch and shows the data-error toast.
							if (!"".equals(content)) {
								JSONObject obj;
								try {
									obj = new JSONObject(content);
									if (obj.length() >= 0) {
										// A msg of "4050" shows the load-failure toast. Any other
										// value is taken as the page address and posted to
										// mHandler.
										if ("4050".equals(obj.getString("msg"))) {
											CustomToast ct = new CustomToast(
													PublicBenefitsActivity.this,
													"加载失败,请重新", Toast.LENGTH_SHORT);
											ct.show();
										} else {
											publicinfourl = obj
													.getString("msg");
											Message msg = new Message();
											msg.obj = publicinfourl;
											mHandler.sendMessage(msg);
										}
									}
								} catch (JSONException e) {

									e.printStackTrace();
									CustomToast ct = new CustomToast(
											PublicBenefitsActivity.this,
											"数据信息错误", Toast.LENGTH_SHORT);
									ct.show();
								}
							}
						}
					}

				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_center_info, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_id:
			finish();
			break;
		case R.id.activity_relaRe_id:
			// Builds the share content from the fixed text, logo, title and the loaded address,
			// then shows the popup at the bottom centre over the public_id view.
			ShareUtil mShareUtil = new ShareUtil(share, PublicBenefitsActivity.this);
			mShareUtil.Share(text,imageurl,title,urls);
			share.showAtLocation(PublicBenefitsActivity.this
					.findViewById(R.id.public_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses the share popup each time the screen resumes, so it does not stay open when
		// the user comes back.
		if (share != null) {
			share.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

}
