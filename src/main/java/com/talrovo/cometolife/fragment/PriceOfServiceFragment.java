package com.talrovo.cometolife.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceOfServiceFragment extends Fragment {
	private Bundle mBundle;
	private View mView;
	private AbHttpUtil mAbHttpUtil;
	private RelativeLayout title_relaRe_id;
	private TextView title_title;
	private WebView price_web;
	private ProgressBar price_progressBar1;
	private WebSettings webset;
	/**
	 * The last address text received in msg, stored without a scheme.
	 */
	private String priceinfourl;
	/**
	 * Every message is taken to carry the page address string in obj; newInfo is its only sender.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			fillData((String) msg.obj);
		};
	};

	/**
	 * init() must run before newInfo(), because fillData later uses the price_web view that init
	 * binds.
	 */
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.price_service_frag, null);
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		init();
		if (getActivity() != null) {
			newInfo();
		}
		return mView;
	}

	// 加载网页
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	private void init() {
		title_title = (TextView) getActivity().findViewById(R.id.title_title);
		title_relaRe_id = (RelativeLayout) getActivity().findViewById(
				R.id.title_relaRe_id);
		// Hides the activity's title area; these views are looked up in the hosting activity's
		// layout, so that activity must contain them.
		title_relaRe_id.setVisibility(View.GONE);
		title_title.setText("价格服务范围");
		price_web = (WebView) mView.findViewById(R.id.price_web);
		price_progressBar1 = (ProgressBar) mView
				.findViewById(R.id.price_progressBar1);
	}

	/**
	 * The settings and client are set before the load, so the first page already gets zoom
	 * controls, JavaScript and the progress handling.
	 */
	private void fillData(String url) {
		webset = price_web.getSettings();
		webset.setBuiltInZoomControls(true);// 显示+/-号
		webset.setUseWideViewPort(true);// 按网页比例
		webset.setJavaScriptEnabled(true);// 支持javascript;
		webset.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webset.setLoadWithOverviewMode(true);
		price_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// WebView instead of handing it to another app.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("onPageStarted", "");
				// The bar stays visible from page start until onPageFinished hides it.
				price_progressBar1.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("onPageFinished", "");
				price_progressBar1.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getActivity(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		loadurl(price_web, "http://" + url);
	}

	private void newInfo() {
		AbRequestParams params = new AbRequestParams();
		// Asks for the about entry with showType 7; the reply's msg field carries either 4050 or
		// the page address.
		params.put("about.showType", "7");
		String url = "http://203.0.113.10/comeonlife/back/trade/queryAboutByType.action";
		mAbHttpUtil.post(getActivity(), url, params,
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
						try {
							// The toast shows the throwable's message, and the try guards against
							// a detached fragment.
							AbToastUtil.showToast(getActivity(),
									error.getMessage());
						} catch (Exception e) {
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (getActivity() != null) {
							if (!"".equals(content)) {
								try {
									JSONObject obj = new JSONObject(content);
									if (obj.length() >= 0) {
										// Any msg other than 4050 is treated as the page address.
										if (!"4050".equals(obj
												.getString("msg"))) {
											// 请求数据成功
											priceinfourl = obj
													.getString("msg");
											Message msg = new Message();
											msg.obj = priceinfourl;
											mHandler.sendMessage(msg);
										} else {
											// 请求数据失败
											CustomToast ct = new CustomToast(
													getActivity(),
													"加载失败,请重新加载", Toast.LENGTH_SHORT);
											ct.show();
										}
									}
								} catch (JSONException e) {
									// Malformed JSON or a missing msg key ends here and shows the
									// data-error toast.
									e.printStackTrace();
									CustomToast ct = new CustomToast(
											getActivity(), "数据信息错误", Toast.LENGTH_SHORT);
									ct.show();
								}
							}
						}
					}
				});
	}
}
