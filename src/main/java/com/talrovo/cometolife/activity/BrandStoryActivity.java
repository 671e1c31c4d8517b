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

public class BrandStoryActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView activity_title;
	private RelativeLayout activity_title_id;
	private RelativeLayout activity_relaRe_id;
	private ImageView activity_other_id;

	private Bundle mBundle;

	/** 服务端提供的链接 */
	private String publicinfourl;
	private WebView brand_web;
	private WebSettings webset;
	private AbHttpUtil mAbHttpUtil;

	private ProgressBar brand_progressBar1;

	private String text = "快来生活-品牌故事";
	private String imageurl = "http://203.0.113.12/comeonlife/images/kl_logo.png";
	private String title = "品牌故事";
	/**
	 * Stays empty until fillData runs, so a share tapped before the page address arrives passes an
	 * empty link to ShareUtil.
	 */
	private String urls = "";

	/**
	 * Created once in onCreate and reused for every share click.
	 */
	private SharePopupWindow share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_story);
		ShareSDK.initSDK(this);
		share = new SharePopupWindow(BrandStoryActivity.this);
		mBundle = this.getIntent().getExtras();

		mAbHttpUtil = MyApplication.getmAbHttpUtil();

		// init must run before newInfo because the reply path ends in fillData, which uses
		// brand_web and brand_progressBar1 set up in init.
		init();

		newInfo();

	}

	/**
	 * 载入网址文件
	 */
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);// 载入网页
	}

	/**
	 * 请求到数据填充给Web
	 */
	private void fillData(final String url) {
		webset = brand_web.getSettings();
		webset.setBuiltInZoomControls(true);
		webset.setUseWideViewPort(true);// 可任意比例缩放
		webset.setJavaScriptEnabled(true); // 可用JS
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		webset.setLoadWithOverviewMode(true); // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。

		brand_web.setWebViewClient(new WebViewClient() {
			// Loading the link in the same view and returning true keeps every clicked link inside
			// this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);// 载入网页
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				Log.i("onPageStarted", "");

				brand_progressBar1.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				Log.i("onPageFinished", "");

				// INVISIBLE keeps the bar's layout space, so the page does not shift when loading
				// ends.
				brand_progressBar1.setVisibility(View.INVISIBLE);

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				Toast.makeText(BrandStoryActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		// urls always matches the address actually loaded, so a share sends the page the user is
		// looking at.
		urls = "http://" + url;
		loadurl(brand_web, "http://" + url);// 载入网页
	}

	/**
	 * 视图初始化
	 */
	private void init() {

		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_relaRe_id = (RelativeLayout) findViewById(R.id.activity_relaRe_id);
		activity_other_id = (ImageView) findViewById(R.id.activity_other_id);
		activity_title.setText("品牌故事");
		activity_relaRe_id.setVisibility(View.VISIBLE);
		activity_other_id.setImageResource(R.drawable.share);
		activity_title_id.setOnClickListener(this);
		activity_relaRe_id.setOnClickListener(this);

		brand_web = (WebView) findViewById(R.id.brand_web);
		brand_progressBar1 = (ProgressBar) findViewById(R.id.brand_progressBar1);

	}

	/**
	 * 从服务器获得品牌故事
	 */
	private void newInfo() {
		AbRequestParams params = new AbRequestParams();
		params.put("about.showType", "3");
		String url = "http://203.0.113.12/comeonlife/back/trade/queryAboutByType.action";
		// The post runs asynchronously; the listener methods run later, and onSuccess receives the
		// raw response body.
		mAbHttpUtil.post(this, url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {

				// An empty body is ignored without a message; any other body must be a JSON object
				// with a msg string, otherwise the JSONException branch shows a data-error toast.
				if (this != null && !"".equals(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						if (obj.length() >= 0) {
							// Any msg other than the string 4050 is treated as the page address;
							// 4050 shows a load-failure toast and nothing is loaded.
							if (!"4050".equals(obj.getString("msg"))) {

								publicinfourl = obj.getString("msg");
								// The address goes through mHandler instead of being loaded here,
								// so fillData runs in handleMessage on the thread that created the
								// activity.
								Message msg = new Message();
								msg.obj = publicinfourl;
								mHandler.sendMessage(msg);
							} else {

								CustomToast ct = new CustomToast(
										BrandStoryActivity.this, "加载失败,请重新加载", Toast.LENGTH_SHORT);
								ct.show();
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
						CustomToast ct = new CustomToast(
								BrandStoryActivity.this, "数据信息错误", Toast.LENGTH_SHORT);
						ct.show();
					}
				}
			}

			// 开始执行前
			@Override
			public void onStart() {

			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The toast is wrapped in a catch-all so an exception while showing the error
				// message does not escape the callback.
				try {
					AbToastUtil.showToast(BrandStoryActivity.this,
							error.getMessage());
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so it uses that
	 * thread's Looper; msg.obj must be a String address.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String info = (String) msg.obj;
			fillData(info);
		};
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
			ShareUtil mShareUtil = new ShareUtil(share,
					BrandStoryActivity.this);
			// urls is whatever fillData last loaded, or empty if the server reply has not arrived
			// yet.
			mShareUtil.Share(text, imageurl, title, urls);
			// The popup is anchored to the brand_id view and placed bottom-centre with no offset.
			share.showAtLocation(
					BrandStoryActivity.this.findViewById(R.id.brand_id),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Closes any share popup left open when the activity comes back to the foreground.
		if (share != null)
			share.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
	}

}
