package com.talrovo.cometolife.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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

public class NewGuidelinesActivity extends BaseActivity implements OnClickListener {
	private TextView activity_title;
	private RelativeLayout activity_title_id, activity_relaRe_id;
	private ImageView activity_other_id;
	private WebView guideline_web; // 详情webView
	private ProgressBar guideline_progressBar1;
	private SharePopupWindow share;
	/**
	 * The text, image and title are passed to ShareUtil.Share, together with urls, whenever the
	 * share button is pressed.
	 */
	private String text = "快来生活-新手指引";
	private String imageurl = "http://203.0.113.10/comeonlife/images/kl_logo.png";
	private String title = "新手指引";
	private String urls = "";
	private WebSettings webset;
	private Bundle mBundle;
	//声明AbHttpUtil对象
	private AbHttpUtil mAbHttpUtil;
	private String publicinfourl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_guidelines);
		// The sharing SDK is initialised before the popup is built, and it is stopped again in
		// onDestroy.
		ShareSDK.initSDK(this);
		share = new SharePopupWindow(this);
		mBundle = getIntent().getExtras();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		init();
		if (NewGuidelinesActivity.this != null)
		{
			newInfo();
		}
	}
	/**
	 * Used both for the first load in fillData and for every link followed inside the page.
	 */
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);// 载入网页
	}
	private void fillData(String url) {
		webset = guideline_web.getSettings();
		webset.setBuiltInZoomControls(true); // 显示放大缩小 caozuo按钮
		webset.setUseWideViewPort(true);
		webset.setJavaScriptEnabled(true);
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		webset.setLoadWithOverviewMode(true);
		guideline_web.setWebViewClient(new WebViewClient() {
			// 重写WebViewClient处理点击事件
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url); // 载入网页
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 当文本正在加载时进度条显示，当加载完成时进度条不显示
				Log.i("onPageStarted", "");
				// The progress bar is shown for every page load, including links followed inside
				// the view, and onPageFinished hides it again.
				guideline_progressBar1.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完成进度条不可见
				Log.i("onPageFinished", "");
				guideline_progressBar1.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(NewGuidelinesActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		urls = "http://" + url;
		loadurl(guideline_web, "http://" + url);

	}
	private void init() {
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_relaRe_id = (RelativeLayout) findViewById(R.id.activity_relaRe_id);
		activity_other_id = (ImageView) findViewById(R.id.activity_other_id);
		activity_title.setText("新手指引");
		activity_relaRe_id.setVisibility(View.VISIBLE);
		activity_other_id.setImageResource(R.drawable.share);

		activity_title_id.setOnClickListener(this);
		activity_relaRe_id.setOnClickListener(this);
		guideline_web = (WebView) findViewById(R.id.guideline_web);
		guideline_progressBar1 = (ProgressBar) findViewById(R.id.guideline_progressBar1);
	}
	private void newInfo() {
		//第一步：创建AbRequestParams对象
		AbRequestParams params = new AbRequestParams();
		params.put("about.showType", "5");
		String url = "http://203.0.113.10/comeonlife/back/trade/queryAboutByType.action";
		//开始加载
		mAbHttpUtil.post(NewGuidelinesActivity.this, url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				try {
					// Shows the failure's message; any exception raised while doing so is
					// swallowed so the callback cannot crash the screen.
					AbToastUtil.showToast(NewGuidelinesActivity.this, error.getMessage());
				} catch (Exception ex)
				{
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (NewGuidelinesActivity.this != null)
				{
					if (!"".equals(content)) {
						try {
							JSONObject obj = new JSONObject(content);
							if (obj.length() >= 0) {
								// Any msg other than "4050" is treated as the page address and
								// handed to mHandler. If the msg key is missing, getString throws
								// and the data-error toast is shown.
								if (!"4050".equals(obj.getString("msg"))) {
									publicinfourl = obj.getString("msg");
									Message msg = new Message();
									msg.obj = publicinfourl;
									mHandler.sendMessage(msg);
								} else
								{
									CustomToast ct = new CustomToast(NewGuidelinesActivity.this, "加载失败,请重新加载",
											Toast.LENGTH_SHORT);
									ct.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CustomToast ct = new CustomToast(NewGuidelinesActivity.this, "数据信息错误",
									Toast.LENGTH_SHORT);
							ct.show();
						}
					}
				}

			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to that
	 * thread's looper and fillData runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			fillData((String) msg.obj);// 加载WebView
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
			// A new ShareUtil is built on each press with the current urls, then the popup is
			// shown at the bottom centre, anchored to the layout's root view.
			ShareUtil mShareUtil = new ShareUtil(share, NewGuidelinesActivity.this);
			mShareUtil.Share(text, imageurl, title, urls);
			share.showAtLocation(findViewById(R.id.guidelines_id),Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}
	@Override
	protected void onResume() {
		// Closes any share popup still open whenever this screen comes back to the foreground.
		super.onResume();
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
