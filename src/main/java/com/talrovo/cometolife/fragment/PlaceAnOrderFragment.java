/*
 * Shows the order screen and manages the user's default address. On creation it posts the user id
 * to fetch the default address, and mHandler swaps between the address panel (what 200) and the
 * no-address panel (what 201). Submitting first asks the server whether the user has any address.
 * If so, place() posts the order using the id held in the shared field aBean; otherwise the
 * add-address screen opens. A receiver registered for action placeBroadercast reloads the default
 * address, and onDestroy unregisters it.
 */
package com.talrovo.cometolife.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbSharedUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.AddAddressActivity;
import com.talrovo.cometolife.activity.AddressManagerActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.AddressBean;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAnOrderFragment extends Fragment implements View.OnClickListener {
	/**
	 * Filled by the last successful default-address fetch and read by place() for its id;
	 * findDefaultAddress replaces it with a new bean on every call, so a submit depends on an
	 * earlier fetch having completed.
	 */
	private AddressBean aBean;
	/**
	 * Registered in onCreateView and unregistered in onDestroy; the two calls must stay paired.
	 */
	private placeBroadercast mBroadercast;
	private View mView;
	private LayoutInflater mInflater;
	private AbHttpUtil mAbHttpUtil;
	private TextView title_title;
	private RelativeLayout activity_title_id;
	private Button activity_back;
	private RelativeLayout pla_no_address;
	private Button plaimg_add_address;
	private TextView platxt_add_title;
	private LinearLayout pla_is_address;
	private TextView platxt_address;
	private TextView platxt_linkeman;
	private TextView platxt_address_ma;
	private EditText plaedit_message;
	private CheckBox placbx_shoe;
	private Button plabtn_sub;
	private LinearLayout plall_layout;
	/**
	 * The user id is read from key sharid here, falling back to -1.
	 */
	private SharedPreferences settings;
	/**
	 * Applies fetch results to the views: what 200 carries the parsed AddressBean in obj and shows
	 * the address panel, what 201 shows the no-address panel, and any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				// Skips the update if the fragment was detached while the request was running.
				if (getActivity() != null) {
					pla_no_address.setVisibility(View.GONE);
					pla_is_address.setVisibility(View.VISIBLE);
					AddressBean aBean = (AddressBean) msg.obj;
					platxt_address.setText(aBean.getDetailInfo());
					// Contact line is the name followed by the phone in parentheses, e.g. name X
					// and phone 123 give "X (123) ".
					platxt_linkeman.setText(aBean.getLinkMan() + " ("
							+ aBean.getLinkPhone() + ") ");
					if (aBean == null) {
						AbSharedUtil.putBoolean(getActivity(),
								"abShardefaddress", true);
					}
				}
				break;
			case 201:
				// 没有地址
				pla_no_address.setVisibility(View.VISIBLE);
				pla_is_address.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Views must be bound by initDatas before findDefaultAddress runs, because the handler writes
	 * into those views when the response arrives.
	 */
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.placeanorder_frag_layout, null);
		mInflater = inflater;
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		mBroadercast = new placeBroadercast();
		getActivity().registerReceiver(mBroadercast,
				new IntentFilter("placeBroadercast"));
		initDatas();
		findDefaultAddress();
		return mView;
	}

	/**
	 * The title bar views are looked up in the hosting activity's layout, so that activity must
	 * contain them; the rest come from this fragment's inflated view. Every clickable view here
	 * routes to onClick.
	 */
	private void initDatas() {
		title_title = (TextView) getActivity().findViewById(R.id.activity_title);
		activity_title_id = (RelativeLayout) getActivity().findViewById(
				R.id.activity_title_id);
		activity_back = (Button) getActivity().findViewById(R.id.activity_back);
		title_title.setText("下单");
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		// 选中下单,寻找默认地址,如果没有,提示没有,有就显示地址信息

		pla_no_address = (RelativeLayout) mView
				.findViewById(R.id.pla_no_address);
		plaimg_add_address = (Button) mView.findViewById(R.id.plaimg_add_address);
		platxt_add_title = (TextView) mView.findViewById(R.id.platxt_add_title);
		pla_is_address = (LinearLayout) mView.findViewById(R.id.pla_is_address);
		platxt_address = (TextView) mView.findViewById(R.id.platxt_address);
		platxt_linkeman = (TextView) mView.findViewById(R.id.platxt_linkeman);
		platxt_address_ma = (TextView) mView
				.findViewById(R.id.platxt_address_ma);
		plaedit_message = (EditText) mView.findViewById(R.id.plaedit_message);
		placbx_shoe = (CheckBox) mView.findViewById(R.id.placbx_shoe);
		plabtn_sub = (Button) mView.findViewById(R.id.plabtn_sub);
		plall_layout = (LinearLayout) mView.findViewById(R.id.plall_layout);

		plabtn_sub.setOnClickListener(this);
		plaimg_add_address.setOnClickListener(this);
		platxt_address_ma.setOnClickListener(this);
		plall_layout.setOnClickListener(this);
		pla_is_address.setOnClickListener(this);
		pla_no_address.setOnClickListener(this);
	}

	/**
	 * On a non-empty response it fills aBean and sends what 200, while an empty JSON object sends
	 * what 201. A response with a msg key leaves the panels unchanged. On failure, status 600
	 * shows a no-network toast, 601 opens errorDialog, and any other status is silent.
	 */
	private void findDefaultAddress() {
		if (getActivity() != null) {
			aBean = new AddressBean();
			AbRequestParams params = new AbRequestParams();
			// When sharid is missing, the string "-1" is sent as userId.
			params.put("userId",settings.getInt("sharid", -1)+"");
			String url = "http://203.0.113.10/comeonlife/back/trade/getDefaultAddress.action";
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
								if (statusCode == 600) {
									Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT)
											.show();
								} else if (statusCode == 601) {
									errorDialog();
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if (getActivity() != null) {
								if (!"".equals(content)) {
									try {
										// Malformed JSON or any missing field throws
										// JSONException, which is only printed, so the panels stay
										// as they were.
										JSONObject obj = new JSONObject(content);
										if (obj.length() > 0) {
											if (!obj.has("msg")) {
												// 请求数据成功
												aBean.setLinkPhone(obj
														.getString("linkPhone"));
												aBean.setBuildingName(obj
														.getString("buildingName"));
												aBean.setCity(obj.getString("city"));
												aBean.setDistrict(obj
														.getString("district"));
												aBean.setId(obj.getInt("id"));
												aBean.setHouseNum(obj
														.getString("houseNum"));
												aBean.setLinkMan(obj
														.getString("linkMan"));
												aBean.setRoadName(obj
														.getString("roadName"));
												aBean.setRoadNum(obj
														.getString("roadNum"));
												JSONObject obj2 = obj
														.getJSONObject("street");
												aBean.setJdName(obj2.getString("name"));
												aBean.setJdid(obj2.getInt("id"));
												// Detail text joins district, street name and house
												// number with no separator, e.g. district A, street
												// B and house 12 give "AB12".
												aBean.setDetailInfo(obj
														.getString("district")
														+ obj2.getString("name")
														+ obj.getString("houseNum"));
												// The UI change is handed to mHandler instead of
												// being done inside the callback.
												Message msg = new Message();
												msg.obj = aBean;
												msg.what = 200;
												mHandler.sendMessage(msg);
											} else if ("4050".equals(obj
													.getString("msg"))) {
											}
										} else {
											mHandler.sendEmptyMessage(201);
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
	public void onClick(View v) {
		// Both title bar views close the activity. Both no-address views open AddAddressActivity
		// with broaderextra placeActivity, and both address views open AddressManagerActivity with
		// typeAddress typePlace.
		switch (v.getId()) {
		case R.id.activity_title_id:
			getActivity().finish();
			break;
		case R.id.activity_back:
			getActivity().finish();
			break;
		case R.id.pla_no_address: {
			// 添加地址
			Intent addIntent2 = new Intent(getActivity(),
					AddAddressActivity.class);
			addIntent2.putExtra("broaderextra", "placeActivity");
			getActivity().startActivity(addIntent2);
		}
			break;
		case R.id.plaimg_add_address: {
			// 添加地址
			Intent addIntent = new Intent(getActivity(),
					AddAddressActivity.class);
			addIntent.putExtra("broaderextra", "placeActivity");
			getActivity().startActivity(addIntent);
		}
			break;
		case R.id.pla_is_address: {
			// 地址管理
			Intent managerIntent2 = new Intent(getActivity(),
					AddressManagerActivity.class);
			managerIntent2.putExtra("typeAddress", "typePlace");
			getActivity().startActivity(managerIntent2);
		}
			break;
		case R.id.platxt_address_ma: {
			// 地址管理
			Intent managerIntent = new Intent(getActivity(),
					AddressManagerActivity.class);
			managerIntent.putExtra("typeAddress", "typePlace");
			getActivity().startActivity(managerIntent);
		}
			break;
		// Tapping the surrounding row flips the checkbox, so the whole row acts as the toggle.
		case R.id.plall_layout:
			// 点击监听
			placbx_shoe.setChecked(!placbx_shoe.isChecked());
			break;
		// Submit does not post the order directly; isDefaultAddress first asks the server whether
		// the user has an address.
		case R.id.plabtn_sub:
			isDefaultAddress();
			break;

		default:
			break;
		}
	}

	// 下单提交
	private void place() {
		// Stops an order from being sent before aBean has been filled from a response. The toast
		// shows and a new fetch starts, so the user has to submit again afterwards.
		if (aBean.getId() == 0) {
			// 默认地址还没有取到(或取失败): 不以空地址下单, 重新取地址
			new CustomToast(getActivity(), "下单失败", Toast.LENGTH_SHORT).show();
			findDefaultAddress();
			return;
		}
		if (getActivity() != null) {
			AbRequestParams params = new AbRequestParams();
			// The order carries the address id, the free-text message, and isDonate set to "1"
			// when the checkbox is ticked and "0" otherwise.
			params.put("address.id", aBean.getId() + "");
			params.put("order.message", plaedit_message.getText().toString());
			if (placbx_shoe.isChecked()) {
				params.put("isDonate", "1");
			} else {
				params.put("isDonate", "0");
			}
			String url = "http://203.0.113.10/comeonlife/back/trade/addOrderByUser.action";
			mAbHttpUtil.post(getActivity(), url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							// Dialog calls are wrapped so that a detached fragment, where
							// getActivity() returns null, does not crash the callback.
							try {
								AbProgressDialogFragment2.showProgressDialog2(
										getActivity(), 0, "正在为您下单...");
							} catch (Exception e) {
							}
						}

						@Override
						public void onFinish() {
							try {
								AbDialogUtil.removeDialog(getActivity());
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							if (statusCode == 600) {
								try {
									Toast.makeText(getActivity(),
											"无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if (getActivity() != null) {
								try {
									if (!"".equals(content)) {
										// A reply without a msg key throws JSONException, which is
										// only printed.
										JSONObject obj = new JSONObject(content);
										if (obj.length() >= 0) {
											// msg 4000 is handled as success: the inputs are
											// reset, BroadcastMains is broadcast and the activity
											// closes. msg 4050 shows the failure toast, and any
											// other msg does nothing.
											if ("4000"
													.equals(obj.getString("msg"))) {
												// 下单成功
												try {
													plaedit_message.setText("");
													placbx_shoe.setChecked(false);
													Intent intent = new Intent(
															"BroadcastMains");
													getActivity().sendBroadcast(
															intent);
													getActivity().finish();
												} catch (Exception e) {
												}
											} else if ("4050".equals(obj
													.getString("msg"))) {
												// 提交失败
												CustomToast c = new CustomToast(
														getActivity(), "下单失败", Toast.LENGTH_SHORT);
												c.show();
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The progress dialog is removed here as well as in onFinish.
								try {
									AbDialogUtil.removeDialog(getActivity());
								} catch (Exception e) {
								}
							}
						}
					});
		}
	}

	/**
	 * Posts user.id. On a reply without msg it reads isHaveAddress and either calls place() or
	 * opens AddAddressActivity with broaderextra placeActivity.
	 */
	private void isDefaultAddress() {
		if (getActivity() != null) {
			AbRequestParams params = new AbRequestParams();
			params.put("user.id",settings.getInt("sharid", -1)+"");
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
							// Both 600 and 601 open errorDialog, whose retry button reloads the
							// default address rather than resubmitting the order.
							if (statusCode == 600 || statusCode == 601) {
								try {
									errorDialog();
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if (getActivity() != null) {
								if (!"".equals(content)) {
									try {
										JSONObject obj = new JSONObject(content);
										if (obj.length() >= 0) {
											// The search runs on the raw response text, so the
											// substring msg anywhere, even inside a value, sends
											// control to the msg branch.
											if (content.lastIndexOf("msg") == -1) {
												// 请求数据成功
												boolean ishaveAddress = obj
														.getBoolean("isHaveAddress");
												if (ishaveAddress) {
													place();
												} else {
													// 没有默认地址
													Intent addIntent = new Intent(
															getActivity(),
															AddAddressActivity.class);
													addIntent.putExtra(
															"broaderextra",
															"placeActivity");
													getActivity().startActivity(
															addIntent);
												}
											} else if ("4050".equals(obj
													.getString("msg"))) {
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

	/**
	 * 错误dialog
	 */
	private void errorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // 先得到构造器
		builder.setMessage("网络发生错误了,请重试"); // 设置内容
		builder.setIcon(R.drawable.ic_launcher); // 设置图标，图片id即可
		// Not cancelable, so the user must press one of the two buttons; the negative button has
		// no listener and simply closes the dialog.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", null);
		// This second setIcon replaces the ic_launcher icon set just above.
		builder.setIcon(R.drawable.ic_smalllogo);
		builder.setPositiveButton("重新加载",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						findDefaultAddress();
					}
				});
		builder.show();
	}

	/**
	 * An inner, non-static class, so onReceive can call findDefaultAddress on this fragment
	 * instance; any broadcast with action placeBroadercast triggers a reload.
	 */
	class placeBroadercast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			findDefaultAddress();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fragment must still be attached here, since getActivity() is dereferenced.
		getActivity().unregisterReceiver(mBroadercast);
	}
}
