/*
 * Drives the home screen: it sets up the host MainActivity's title bar and an animated arrow hint.
 * An order starts either by dragging the arrow onto the basket through a touch listener registered
 * with MainActivity, or by tapping the basket. Both paths read the cached "abShardefaddress" flag
 * (true when unset) and open AddAddressActivity if it is false, otherwise PlaceAnOrderActivity.
 * isDefaultAddress() refreshes that flag from the server asynchronously using the cached user id.
 * Because of that, a read straight after a refresh can still see the older value.
 */
package com.talrovo.cometolife.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbSharedUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.AddAddressActivity;
import com.talrovo.cometolife.activity.MainActivity;
import com.talrovo.cometolife.activity.PlaceAnOrderActivity;
import com.talrovo.cometolife.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private Intent mIntent;
	private Bundle mBundle;
	private ImageView title_refresh_id, mainimg_icon_basket, mainimg_call,
			mainimg_icon_arrowsimg,mainimg_icon_xiezi;
	private TextView maintxt_call, title_title;
	private LinearLayout mainimg_icon_arrows;
	private SharedPreferences settings;
	private RelativeLayout title_relaRe_id;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * y is the Y of the touch-down; arrowsy and baskety hold the last positions read for the arrow
	 * and the basket.
	 */
	float y, arrowsy, baskety;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main_flag_layout, null);
		// initDatas() doesn't need settings or mAbHttpUtil, but isDefaultAddress() needs both, so
		// it must stay after their assignment.
		initDatas();
		mIntent = getActivity().getIntent();
		mBundle = mIntent.getExtras();
		settings = MyApplication.getSharedPreferences();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		isDefaultAddress();

		return mView;
	}

	private void initDatas() {
		// The title views are looked up in the activity's layout, not mView, so this needs the
		// fragment to be attached.
		title_title = (TextView) getActivity().findViewById(R.id.title_title);
		title_title.setText("快来美鞋");

		title_relaRe_id = (RelativeLayout) getActivity().findViewById(
				R.id.title_relaRe_id);
		title_refresh_id = (ImageView) getActivity().findViewById(
				R.id.title_refresh_id);

		title_refresh_id.setImageResource(R.drawable.ic_order);
		title_relaRe_id.setVisibility(View.VISIBLE);
		title_relaRe_id.setOnClickListener(this);

		mainimg_icon_arrows = (LinearLayout) mView
				.findViewById(R.id.mainimg_icon_arrows);
		mainimg_icon_basket = (ImageView) mView
				.findViewById(R.id.mainimg_icon_basket);
		mainimg_icon_arrowsimg = (ImageView) mView
				.findViewById(R.id.mainimg_icon_arrowsimg);
		Animation am = AnimationUtils
				.loadAnimation(getActivity(), R.anim.arrows_moveupanddown);
		mainimg_icon_arrowsimg.setAnimation(am);
		mainimg_icon_arrowsimg.startAnimation(am);
		mainimg_icon_xiezi= (ImageView)mView.findViewById(R.id.mainimg_icon_xiezi);
		mainimg_call = (ImageView) mView.findViewById(R.id.mainimg_call);
		maintxt_call = (TextView) mView.findViewById(R.id.maintxt_call);
		mainimg_call.setOnClickListener(this);
		mainimg_icon_basket.setOnClickListener(this);
		// Registration casts the host to MainActivity, which throws if another activity hosts this
		// fragment.
		regTou();
	}

	public void regTou() {
		((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
	}

	public void unRegTou() {
		((MainActivity) getActivity())
				.unRegisterMyTouchListener(mTouchListener);
	}

	// 拖动箭头到购物篮时进入下单或添加地址页面
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch-down starts an address refresh, so the flag may be current by the
				// time the finger lifts.
				isDefaultAddress();
				y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mainimg_icon_arrowsimg.setVisibility(View.GONE);
				arrowsy = mainimg_icon_arrows.getY();
				baskety = mainimg_icon_basket.getY();
				// The arrow moves only while its top is at or below 0 and more than 200 above the
				// basket; past that it freezes until release. Its new Y is the finger's offset
				// from the touch-down, e.g. down at 300 and moving to 450 puts it at 150.
				if (arrowsy >= 0 && arrowsy + 200 < baskety) {
					mainimg_icon_arrows.setY(event.getY() - y);
				}
				break;
			case MotionEvent.ACTION_UP:
				mainimg_icon_arrowsimg.setVisibility(View.VISIBLE);
				arrowsy = mainimg_icon_arrows.getY();
				baskety = mainimg_icon_basket.getY();
				// Releasing within 200 of the basket navigates and then unregisters the listener,
				// so later touches don't drag. Only initDatas() registers it again. The arrow
				// snaps back to 0 on every release.
				if (arrowsy + 200 >= baskety) {
					try {
						boolean isStringDefAddress = AbSharedUtil
								.getBoolean(getActivity(), "abShardefaddress",
										true);
						if (!isStringDefAddress) {
							// 进入添加地址页面
							Intent intent = new Intent(getActivity(),
									AddAddressActivity.class);
							intent.putExtra("broaderextra", "placeActivity");
							getActivity().startActivity(intent);
						} else {
							try{
							Intent placeintent = new Intent(getActivity(),
									PlaceAnOrderActivity.class);
							getActivity().startActivity(placeintent);
							}catch(Exception e){}
						}
						// 解除该界面的注册
						((MainActivity) getActivity())
								.unRegisterMyTouchListener(mTouchListener);
					} catch (Exception e) {
					}

				}
				mainimg_icon_arrows.setY(0);
				break;
			default:
				break;
			}
		}
	};

	// 查看当前用户是否有默认地址信息
	/*
	 * 1 参数说明 userID
	 */
	private void isDefaultAddress() {
		if (getActivity() != null) {
			AbRequestParams params = new AbRequestParams();
			// The id is the "sharid" value cached at login; with none cached it is sent as "-1".
			params.put("user.id", settings.getInt("sharid", -1) + "");

			String url = "http://203.0.113.10/comeonlife/back/user/getIsHaveAddress.action";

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
							// Only status 600 shows a toast; other failures leave the cached flag
							// as it was.
							if (statusCode == 600) {
								// 无法连接网络,检查网络连接
								try {
									Toast.makeText(
											getActivity(),
											"无法连接网络,请检查网络连接",
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if (getActivity() != null) {
								if (!"".equals(content)) {
									JSONObject obj;
									try {
										obj = new JSONObject(content);
										int length = obj.length();
										if (length >= 0) {
											// Searches the raw body for the text "msg", so its
											// presence anywhere, as a key or inside a value, picks
											// the error branch; code 4050 there does nothing.
											if (content.lastIndexOf("msg") == -1) {
												AbSharedUtil
														.putBoolean(
																getActivity(),
																"abShardefaddress",
																obj.getBoolean("isHaveAddress"));
											} else {
												if ("4050".equals(obj
														.getString("msg"))) {
													// 4050 登录失败,请重新登录
												}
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
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mainimg_icon_basket:
			goPalce();
			break;
		case R.id.mainimg_call:
			// ACTION_DIAL opens the dialer with the displayed number filled in; it doesn't place
			// the call.
			Uri uri = Uri.parse("tel:" + maintxt_call.getText().toString());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.title_relaRe_id:
			MyOrderFragment myOrderFragment = new MyOrderFragment();
			((MainActivity) getActivity()).replaceFrag(myOrderFragment,
					R.id.fragment_layout);
			break;

		}
	}

	private void goPalce() {
		// 下单
		try {
			// The refresh is asynchronous, so the read below uses whatever an earlier reply
			// stored, or true if none has.
			isDefaultAddress();
			boolean isStringDefAddress = AbSharedUtil.getBoolean(getActivity(), "abShardefaddress", true);
			if (!isStringDefAddress) {
				// 进入添加地址页面
				Intent intent = new Intent(getActivity(),
						AddAddressActivity.class);
				intent.putExtra("broaderextra", "placeActivity");
				getActivity().startActivity(intent);
			} else {
				Intent placeintent = new Intent(getActivity(),
						PlaceAnOrderActivity.class);
				getActivity().startActivity(placeintent);
			}
		} catch (Exception e) {
		}
	}

}
