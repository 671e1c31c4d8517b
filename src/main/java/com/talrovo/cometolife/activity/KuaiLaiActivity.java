/*
 * Shows a fixed server page in a WebView under the title set in init, with a progress bar while
 * pages load. Tapping the title bar, the only view registered with this listener, closes the
 * activity.
 */
package com.talrovo.cometolife.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovo.cometolife.R;

public class KuaiLaiActivity extends Activity implements View.OnClickListener{

	private TextView activity_title;
	
	private RelativeLayout activity_title_id;
	
	private WebView kl_web;
	private WebSettings webset;
	
	private ProgressBar kl_progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kuai_lai);
		
		// init must come first because fillData uses kl_web and kl_progressBar1, which init binds.
		init();
		if(this!=null){
		fillData("http://203.0.113.12/comeonlife/back/trade/getPlatform.action");
		}
		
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
	private void fillData(String kuailaiurl) {
		// Unlike the brand-story screen, the address is loaded exactly as given, with no scheme
		// added.
		webset = kl_web.getSettings();
		webset.setBuiltInZoomControls(true);
		webset.setUseWideViewPort(true);// 可任意比例缩放
		webset.setJavaScriptEnabled(true); // 可用JS
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		webset.setLoadWithOverviewMode(true); // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。

		kl_web.setWebViewClient(new WebViewClient() {
			// Loading the link in the same view and returning true keeps navigation inside this
			// WebView instead of an external browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);// 载入网页
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				Log.i("onPageStarted", "");

				kl_progressBar1.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				Log.i("onPageFinished", "");

				// INVISIBLE keeps the bar's layout space, so the page does not shift when loading
				// ends.
				kl_progressBar1.setVisibility(View.INVISIBLE);

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				Toast.makeText(KuaiLaiActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		loadurl(kl_web, kuailaiurl);// 载入网页
	}
	
	/**
	 * 视图初始化
	 */
	private void init(){
		
		activity_title = (TextView)findViewById(R.id.activity_title);
		activity_title_id = (RelativeLayout)findViewById(R.id.activity_title_id);
		
		activity_title.setText("快来服务协议");
		
		activity_title_id.setOnClickListener(this);
		
		kl_web = (WebView)findViewById(R.id.kl_web);
		kl_progressBar1  = (ProgressBar)findViewById(R.id.kl_progressBar1);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kuai_lai, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen without checking the view id; only activity_title_id is
		// registered, so only the title bar triggers this.
		finish();
	}
	
}
