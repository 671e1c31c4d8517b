/*
 * Shows the user's coupons on two swipeable pages and lets the user redeem a new coupon by
 * scanning a code. init wires the header and the two tab rows, then addViewPagerFragment fills the
 * pager. Tab clicks and onPageSelected keep the radio buttons and the current page in step. The
 * scan button starts CaptureActivity with request code 99, and onActivityResult passes any
 * non-empty scanned text to barCodeDiscount, which posts it with the stored user id. When the
 * server reports success, the pager jumps to page 1 and that page is told to refresh through the
 * re field.
 */
package com.talrovo.cometolife.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.ViewPagerAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.fragment.DiscountFragment;
import com.talrovo.cometolife.fragment.RedPakegeFragment;
import com.talrovo.cometolife.interf.DisRe;
import com.talrovo.cometolife.util.CustomToast;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacketActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {
	private Button activity_back;
	private TextView activity_title;
	private RelativeLayout activity_title_id;
	private RelativeLayout activity_relaRe_id;
	private ViewPager red_viewpager;
	private RadioButton red_radio1, red_radio2;
	private RelativeLayout red_rl1,red_rl2;
	/**
	 * Holds the same DiscountFragment instance that is added at page index 1, so a successful
	 * redemption can make that page reload.
	 */
	private DisRe re;
	//声明AbHttpUtil对象
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Application-wide preferences; barCodeDiscount reads the saved user id from here under the
	 * key "sharid".
	 */
	private SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_red_packet);
		// Both come from the application object and are set before init, so they are ready before
		// any scan result can reach barCodeDiscount.
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		init();
	}

	private void init() {
		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_relaRe_id = (RelativeLayout) findViewById(R.id.activity_relaRe_id);
		// Shows the header's right-hand area, which onClick treats as the scan button.
		activity_relaRe_id.setVisibility(View.VISIBLE);
		activity_relaRe_id.setOnClickListener(this);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("我的优惠券");
		red_viewpager = (ViewPager) findViewById(R.id.red_viewpager);
		red_radio1 = (RadioButton) findViewById(R.id.red_radio1);
		red_radio2 = (RadioButton) findViewById(R.id.red_radio2);
		red_rl1 = (RelativeLayout) findViewById(R.id.red_rl1);
		red_rl2 = (RelativeLayout) findViewById(R.id.red_rl2);
		// The radio buttons are disabled, so a tap lands on the surrounding rows red_rl1 and
		// red_rl2 instead. Their click handler checks the button and moves the pager, so only code
		// changes the checked state.
		red_radio1.setEnabled(false);
		red_radio2.setEnabled(false);
		red_rl1.setOnClickListener(this);
		red_rl2.setOnClickListener(this);
		addViewPagerFragment();
	}

	private void addViewPagerFragment() {
		// List order fixes the page indexes: 0 is the RedPakegeFragment and 1 is the
		// DiscountFragment. onClick, onPageSelected and the success path in barCodeDiscount all
		// rely on this order.
		List<Fragment> fragments = new ArrayList<Fragment>();
		DiscountFragment df = new DiscountFragment();
		re = df;
		fragments.add(new RedPakegeFragment());
		fragments.add(df);
		ViewPagerAdapter redviewpagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		red_viewpager.setAdapter(redviewpagerAdapter);
		// Swipes are reported to onPageSelected, which mirrors the new page index onto the radio
		// buttons.
		red_viewpager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header area and the back button both just close the screen.
		case R.id.activity_title_id:
			finish();
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_relaRe_id:// 扫码
			Intent intent = new Intent(MyRedPacketActivity.this, CaptureActivity.class);
			// Request code 99 must match the check in onActivityResult; otherwise the scanned code
			// is never handled.
			startActivityForResult(intent, 99);
			break;
		case R.id.red_rl1:
			red_radio1.setChecked(true);
			red_viewpager.setCurrentItem(0);
			break;
		case R.id.red_rl2:
			red_radio2.setChecked(true);
			red_viewpager.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requetCode, int responseCode, Intent intent) {
		super.onActivityResult(requetCode, responseCode, intent);
		if (requetCode == 99) {
			// Starts as an empty string, so a scan that returns no Intent ends in the same "no
			// result, scan again" toast as an empty result.
			String barcode = "";
			if (intent != null) {
				barcode = intent.getStringExtra("result");
			}
			if (AbStrUtil.isEmpty(barcode)) {
				CustomToast ct = new CustomToast(MyRedPacketActivity.this, "未扫到结果,请重新扫描", Toast.LENGTH_SHORT);
				ct.show();
			} else {
				barCodeDiscount(barcode);
			}
		}
	}

	/**
	 * Sends the scanned code to the server as the coupon password, together with the current user
	 * id, then turns the reply's "msg" field into a toast. If no user id is stored, getInt returns
	 * -1 and the text "-1" is sent as user.id.
	 */
	private void barCodeDiscount(String code) {
		if (MyRedPacketActivity.this != null) {
			AbRequestParams params = new AbRequestParams();
			params.put("user.id", settings.getInt("sharid", -1)+"");
			params.put("cashcoupon.password", code);
			String url = "http://203.0.113.10/comeonlife/back/trade/addUserCashCoupon.action";
			mAbHttpUtil.post(MyRedPacketActivity.this, url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// Only status 600 produces a message; any other failure status ends without
					// feedback.
					if (statusCode == 600) {
						try {
							Toast.makeText(MyRedPacketActivity.this, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						} catch (Exception ex)
						{
						}
					}
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					if (MyRedPacketActivity.this != null) {
						// An empty body is ignored without a message; a body that is not JSON goes
						// to the JSONException branch below.
						if (!"".equals(content)) {
							try {
								JSONObject obj = new JSONObject(content);
								if (obj.length() >= 0) {
									// Reply codes as shown by the toasts: "4000" adds the coupon,
									// "4050" failed, "4051" coupon not found, "4052" coupon
									// already used. Any other value shows nothing.
									if ("4000".equals(obj.getString("msg"))) {
										try {
											CustomToast ct = new CustomToast(MyRedPacketActivity.this, "获得一张优惠券",
													Toast.LENGTH_SHORT);
											ct.show();
											// Switches to page 1 first, then asks that same
											// fragment to reload so the new coupon appears where
											// the user is now looking.
											red_viewpager.setCurrentItem(1);
											re.DiscountRefresh();
										} catch (Exception e) {
										}
									} else if ("4050".equals(obj.getString("msg"))) {
										try {
											CustomToast ct = new CustomToast(MyRedPacketActivity.this, "获取失败",
													Toast.LENGTH_SHORT);
											ct.show();
										} catch (Exception e) {
										}
									} else if ("4051".equals(obj.getString("msg"))) {
										try {
											CustomToast ct = new CustomToast(MyRedPacketActivity.this, "代金券不存在",
													Toast.LENGTH_SHORT);
											ct.show();
										} catch (Exception e) {
										}
									} else if ("4052".equals(obj.getString("msg"))) {
										try {
											CustomToast ct = new CustomToast(MyRedPacketActivity.this, "代金券已经使用过",
													Toast.LENGTH_SHORT);
											ct.show();
										} catch (Exception e) {
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Covers both a body that cannot be parsed and a reply without a
								// "msg" key, because getString throws JSONException when the key
								// is absent.
								CustomToast ct = new CustomToast(MyRedPacketActivity.this, "数据信息错误", Toast.LENGTH_SHORT);
								ct.show();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// These indexes match the fragment order set in addViewPagerFragment; any other position
		// leaves the buttons unchanged.
		switch (position) {
		case 0:
			red_radio1.setChecked(true);
			break;
		case 1:
			red_radio2.setChecked(true);
			break;
		}
	}
}
