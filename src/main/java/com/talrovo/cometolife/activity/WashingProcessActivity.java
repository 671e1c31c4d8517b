package com.talrovo.cometolife.activity;

import android.annotation.SuppressLint;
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
 * 洗涤工艺介绍
 */
public class WashingProcessActivity extends BaseActivity implements View.OnClickListener {
	private TextView activity_title;
	private ImageView activity_other_id;
	private RelativeLayout activity_title_id,activity_relaRe_id;
	/**
	 * Fixed share text, image and title; only the link in urls comes from the server.
	 */
	private String text = "快来生活-洗涤工艺";
	private String imageurl = "http://203.0.113.10/comeonlife/images/kl_logo.png";
	private String title = "洗涤工艺";
	private Bundle mBundle ;
	private AbHttpUtil mAbHttpUtil ;
	private WebSettings webset ;
	private WebView washing_web;
	private String publicinfourl; //洗涤工艺页面地址
	private ProgressBar washing_progressBar1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_washing_process);
		ShareSDK.initSDK(this);
		share= new SharePopupWindow(WashingProcessActivity.this);
		mBundle = getIntent().getExtras();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		init();
		if(this!=null){
			newInfo();
		}
	}
	/**
	 * Full page address, written by fillData and read when the share popup is filled.
	 */
	protected String urls ="";
	public void loadurl(final WebView view,final String url){
		view.loadUrl(url);
	}
	/**
	 * Created with no looper argument while the activity is constructed, so fillData runs on the
	 * main thread, where WebView calls belong.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			fillData((String) msg.obj);
		}
	};
	/**
	 * 处理数据
	 * @param url 不带协议前缀的网页地址
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void fillData(String url) {
		webset = washing_web.getSettings(); //得到一个终端设置对象

		// Zoom controls, wide viewport and overview mode together let the page open fitted to the
		// screen and then be zoomed.
		webset.setBuiltInZoomControls(true); //显示放大缩小 controler  
		webset.setUseWideViewPort(true); //可任意比例缩放  

		webset.setJavaScriptEnabled(true);   
		webset.setJavaScriptCanOpenWindowsAutomatically(true);   
		webset.setLoadWithOverviewMode(true);  
		// Settings and client are set before loadurl so the first load already uses them.
		washing_web.setWebViewClient(new WebViewClient() { 
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				loadurl(view,url);

				return true; //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器  
			} 
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				Log.i("onPageStarted","");
				// The progress bar is visible from each page start to its finish, including pages
				// reached by following links.
				washing_progressBar1.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			public void onPageFinished(WebView view, String url){
				Log.i("onPageFinished","");
				washing_progressBar1.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				Toast.makeText(WashingProcessActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}); 
		urls="http://"+url;
		loadurl(washing_web,"http://"+url);//载入网页 
	}
	private void init() {
		activity_title = (TextView)findViewById(R.id.activity_title);
		activity_title_id = (RelativeLayout)findViewById(R.id.activity_title_id);
		activity_relaRe_id = (RelativeLayout)findViewById(R.id.activity_relaRe_id);
		activity_other_id = (ImageView)findViewById(R.id.activity_other_id);
		
		activity_title.setText("洗涤工艺");
		activity_relaRe_id.setVisibility(View.VISIBLE);
		activity_other_id.setImageResource(R.drawable.share);
		
		activity_title_id.setOnClickListener(this);
		activity_relaRe_id.setOnClickListener(this);
		
		washing_web = (WebView)findViewById(R.id.washing_web);
		washing_progressBar1=(ProgressBar)findViewById(R.id.washing_progressBar1);
		
	}
	/**
	 * 洗涤信息
	 */
	private void newInfo(){
		AbRequestParams about = new AbRequestParams();
		about.put("about.showType", "4");
		String aboutUrl = "http://203.0.113.10/comeonlife/back/trade/queryAboutByType.action";
		mAbHttpUtil.post(this, aboutUrl, about,new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				try{
					// Any exception while showing the failure message is ignored.
					AbToastUtil.showToast(WashingProcessActivity.this, error.getMessage());
				}catch(Exception e){}
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(this!=null){
				if(!"".equals(content)){
					try {
						JSONObject obj = new JSONObject(content);
						if(obj.length()>=0){
							// Any "msg" except "4050" is taken as the page address; "4050" shows a
							// reload toast instead.
							if(!"4050".equals(obj.getString("msg"))){
								publicinfourl = obj.getString("msg");
								// The address goes through mHandler rather than straight to
								// fillData, so the WebView is touched on the handler's thread.
								Message msg = new Message();
								msg.obj = publicinfourl;
								mHandler.sendMessage(msg);
							}else{
								CustomToast ct = new CustomToast(WashingProcessActivity.this, "加载失败,请重新加载", Toast.LENGTH_SHORT);
								ct.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast ct = new CustomToast(WashingProcessActivity.this, "数据信息错误", Toast.LENGTH_SHORT);
						ct.show();
					}
					}
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news_center_info, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_title_id:
			finish();
			break;
		case R.id.activity_relaRe_id:
			ShareUtil mShareUtil = new ShareUtil(share,WashingProcessActivity.this);
			mShareUtil.Share(text, imageurl, title,urls);
			share.showAtLocation(findViewById(R.id.washing_id), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}
	private SharePopupWindow share;
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the share popup whenever the screen returns to the foreground, so it does not
		// stay open after the user leaves and comes back.
		if(share != null){
			share.dismiss();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(WashingProcessActivity.this);
	}
}
