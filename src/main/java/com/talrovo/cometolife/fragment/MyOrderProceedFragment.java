/*
 * Shows the current user's processing orders as a paged expandable list. Each order from the
 * server becomes one group row with a single child that carries its fee lines, message, remarks
 * and status history. showReceipt is the single loading path, and first view creation, the
 * "proceedBroadcast" broadcast, refreshMothed, back and both swipe gestures all reach it with a
 * page number. Page 1 clears the shared mGroups/mChilds lists before appending, and later pages
 * append to them. The adapter reads those same lists, so notifyDataSetChanged shows each change.
 * The broadcast receiver is registered in onCreateView and stays paired with the unregister in
 * onDestroyView.
 */
package com.talrovo.cometolife.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.OrderExpandableAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.OrderBean;
import com.talrovo.cometolife.bean.OrderGroups;
import com.talrovo.cometolife.bean.OrderShoesNum;
import com.talrovo.cometolife.bean.OrderStateData;
import com.talrovo.cometolife.bean.ReceiptBean;
import com.talrovo.cometolife.interf.OnBackListener;
import com.talrovo.cometolife.interf.RefIn;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderProceedFragment extends Fragment implements RefIn,
		SwipyRefreshLayout.OnRefreshListener, OnBackListener {
	private View mView;
	private MyExpandableListView proceed_expandableListView;
	private AbHttpUtil mAbHttpUtil;
	/**
	 * Set to 1 in onCreateView and not changed anywhere in this class, so the first load, the
	 * broadcast and refreshMothed always request page 1; swipe paging uses the index passed in by
	 * the refresh layout instead.
	 */
	private int pageNo;
	private SwipyRefreshLayout proceed_SwipyRefreshLayout;
	/**
	 * Kept parallel to mGroups: entry i holds the one-element child list for group i, so the two
	 * are always cleared and appended together.
	 */
	private List<List<OrderBean>> mChilds;// 二级列表数据
	private List<OrderGroups> mGroups;// 一级列表数据
	private OrderExpandableAdapter oExpandableAdapter;
	private SharedPreferences settings;
	private proceedBroadcast mBroadcast;
	private TextView order_proceed_txt;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.myorderproceed_frag_layout, null);
		this.mInflater = inflater;
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		pageNo = 1;
		init();
		// Registered on each view creation and unregistered in onDestroyView; any broadcast with
		// this action reloads page 1.
		getActivity().registerReceiver(mBroadcast = new proceedBroadcast(),
				new IntentFilter("proceedBroadcast"));
		showReceipt(pageNo);
		return mView;
	}

	class proceedBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showReceipt(pageNo);
		}
	}

	private void addAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		proceed_expandableListView.setLayoutAnimation(lac);
	}

	private void init() {
		proceed_expandableListView = (MyExpandableListView) mView
				.findViewById(R.id.proceed_expandableListView);
		proceed_SwipyRefreshLayout = (SwipyRefreshLayout) mView
				.findViewById(R.id.proceed_SwipyRefreshLayout);
		order_proceed_txt = (TextView) mView
				.findViewById(R.id.order_proceed_txt);
		// Gives the refresh layout the starting page, which back() later reads through
		// getFirstIndex.
		proceed_SwipyRefreshLayout.setFirstIndex(pageNo);
		proceed_SwipyRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * Requests one page of processing orders for the user id stored under "sharid" (-1 when
	 * absent) and merges the result into mGroups/mChilds. The parameter shadows the field, so the
	 * callbacks below see the page that was actually requested.
	 */
	public void showReceipt(final int pageNo) {
		order_proceed_txt.setVisibility(View.GONE);
		if (getActivity() != null) {

			// Created once and reused by later calls, so the references the adapter holds stay
			// valid.
			if (mGroups == null) {
				mChilds = new ArrayList<List<OrderBean>>();// 二级列表数据
				mGroups = new ArrayList<OrderGroups>();// 一级列表数据
			}
			if (pageNo == 1) {
				// 刷新回到第一页, 之后上拉从第二页加载
				proceed_SwipyRefreshLayout.setFirstIndex(pageNo);
			}

			AbRequestParams params = new AbRequestParams();
			params.put("user.id", settings.getInt("sharid", -1) + "");
			params.put("pageNo", pageNo + "");
			final String url = "http://203.0.113.12/comeonlife/back/trade/getProcessingOrder.action";
			mAbHttpUtil.post(getActivity(), url, params,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							// Exceptions from the UI calls in these callbacks are caught and
							// dropped, so a failed indicator update or toast never propagates back
							// into the HTTP listener.
							try {
								proceed_SwipyRefreshLayout.setRefreshing(true);
							} catch (Exception e) {
							}

						}

						@Override
						public void onFinish() {
							try {
								proceed_SwipyRefreshLayout.setRefreshing(false);
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(int statuCode, String content,
								Throwable throwable) {
							// A status code of 600 gets the connection message; every other
							// failure gets the generic retry message.
							if (statuCode == 600) {
								try {
									Toast.makeText(getActivity(),
											"无法连接网络,请检查网络连接", Toast.LENGTH_SHORT)
											.show();
								} catch (Exception e) {
								}

							} else {
								try {
									Toast.makeText(getActivity(),
											"网络发生错误了,请重试", Toast.LENGTH_SHORT)
											.show();
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if (getActivity() != null) {
								// A first-page result replaces the list: both lists are cleared
								// and the adapter is notified before parsing, so an empty or
								// failed first page leaves no rows shown.
								if (pageNo == 1) {
									mChilds.clear();// 二级列表数据
									mGroups.clear();// 一级列表数据
									if (oExpandableAdapter != null) {
										oExpandableAdapter.notifyDataSetChanged();
									}
								}
								// An empty body stops here, with no hint text and no toast.
								if ("".equals(content)) {
								} else {
									try {

										JSONArray response = new JSONArray(
												content);
										if (response.length() > 0) {
											for (int i = 0; i < response
													.length(); i++) {

												JSONObject obj = response
														.getJSONObject(i);

												OrderGroups oGroups = new OrderGroups();
												oGroups.setOrderid(obj
														.getInt("id"));

												oGroups.setOrderdate(obj
														.getString("orderTime"));

												// A blank orderNo is shown as "取件后生成" instead.
												if (!"".equals(obj
														.getString("orderNo"))) {
													oGroups.setOrderNum(obj
															.getString("orderNo"));
												} else {
													oGroups.setOrderNum("取件后生成");
												}

												oGroups.setOrderstate(obj
														.getString("status"));

												oGroups.setActualStatus(obj
														.getString("actualStatus"));

												mGroups.add(oGroups);

												List<OrderBean> olist = new ArrayList<OrderBean>();

												// Each order gets exactly one OrderBean wrapping one
												// ReceiptBean, so every group has a single child
												// row.
												OrderBean oBean = new OrderBean();
												ReceiptBean rBean = new ReceiptBean();
												// Fee lines are appended straight into the list
												// returned by getShoes, so the code relies on that
												// list being non-null and writable.
												List<OrderShoesNum> shoesdatas = rBean
														.getShoes();
												JSONArray infoarr = obj
														.getJSONArray("infoArr");
												// A "鞋数" entry sets the running total to its own
												// money, and any other type adds its money to the
												// total. For example, 鞋数 30 followed by another type
												// at 5 gives 35, while the other type at 5 followed
												// by 鞋数 30 gives 30.
												Integer atotalof = 0;
												for (int j = 0; j < infoarr
														.length(); j++) {
													if (j >= 0) {
														JSONObject infoobj = infoarr
																.getJSONObject(j);
														OrderShoesNum shoes = new OrderShoesNum();
														shoes.setsName(infoobj
																.getString("type"));
														shoes.setsNum(infoobj
																.getInt("number"));
														if ("鞋数".equals(infoobj
																.getString("type"))) {// 没有包含
																						// 则添加费用
																						// 未增加优惠费用
															atotalof = infoobj
																	.getInt("money");
														} else {
															// 包含则追加费用
															// 未增加优惠费用
															atotalof = atotalof + infoobj
																	.getInt("money");
														}
														shoes.setsMoney(infoobj
																.getInt("money"));
														shoesdatas.add(shoes);
													}
												}
												rBean.setrAtotalof(atotalof);

												// message and remarks are optional: getString throws
												// when a key is missing, and the catch stores an
												// empty string instead of failing the whole order.
												try {
													rBean.setrLamsg(obj
															.getString("message"));
												} catch (Exception e1) {
													rBean.setrLamsg("");
												}

												try {
													rBean.settNote(obj
															.getString("remarks"));
												} catch (Exception e1) {
													rBean.settNote("");
												}
												// 设置红包
												Integer inter[] = { 10, 15, 20,
														5 };
												// The same fixed four-value array is set on every
												// order; it is not read from the response.
												rBean.setrRedpackge(inter);

												List<OrderStateData> rmDatas = rBean
														.getRmDatas();
												JSONArray statusarr = obj
														.getJSONArray("statusArr");
												for (int k = 0; k < statusarr
														.length(); k++) {
													if (k >= 0) {
														JSONObject statusobj = statusarr
																.getJSONObject(k);

														// Each status row copies name, statusTime, phone and
														// status from statusArr, and its stime is always
														// left blank.
														OrderStateData odata = new OrderStateData();
														odata.setSdata(statusobj
																.getString("name"));
														odata.setsDate(statusobj
																.getString("statusTime"));

														odata.setSdata2(statusobj
																.getString("phone"));

														odata.setsState(statusobj
																.getString("status"));
														odata.setStime("");

														rmDatas.add(odata);
													}
												}
												oBean.setReceiptBeans(rBean);
												olist.add(oBean);

												mChilds.add(olist);

												// && binds tighter than ||, so a new adapter is
												// built when none exists yet or on the first order
												// of a page-1 response. Otherwise the existing
												// adapter is only notified.
												if (oExpandableAdapter == null || pageNo == 1 && i == 0) {
													oExpandableAdapter = new OrderExpandableAdapter(
															getActivity(), mGroups,
															mChilds,
															MyOrderProceedFragment.this);
													proceed_expandableListView
															.setAdapter(oExpandableAdapter);
												}
												oExpandableAdapter
														.notifyDataSetChanged();
											}
											// Runs only when the page held orders, and it replaces
											// the list's layout animation each time.
											addAnimation();
										} else {
											// 判断当前是第几页 如果是第一页，出现请稍后查询
											// 如果不是第一页 在adapter为空的情况下出现请稍后查询
											// 不为空时 出现已经显示全部
											if (pageNo == 1) {
												order_proceed_txt
														.setVisibility(View.VISIBLE);
											} else {
												if (oExpandableAdapter != null) {
													if (oExpandableAdapter
															.getGroupCount() != 0) {
														CustomToast ct = new CustomToast(
																getActivity(),
																"已显示全部", Toast.LENGTH_SHORT);
														ct.show();
														proceed_SwipyRefreshLayout
																.setRefreshing(false);
													} else {
														order_proceed_txt
																.setVisibility(View.VISIBLE);
													}
												} else {
													order_proceed_txt
															.setVisibility(View.VISIBLE);
												}
											}

										}
									} catch (JSONException e) {

										// A malformed body or a missing required key such as id,
										// orderNo or infoArr ends parsing here; orders appended
										// earlier in the loop stay in the lists.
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

	@Override
	public void refreshMothed() {
		// Reloads page 1, because the pageNo field never moves off 1.
		showReceipt(pageNo);
	}

	@Override
	public void onRefresh(int index) {
		// The index comes from the refresh layout. The indicator is cleared right after the
		// request is issued, and the listener's onStart/onFinish also toggle it.
		showReceipt(index);
		proceed_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoad(int index) {
		showReceipt(index);
		proceed_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void back() {
		// Reloads from the layout's first index, which showReceipt resets to 1 whenever page 1 is
		// requested.
		showReceipt(proceed_SwipyRefreshLayout.getFirstIndex());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register in onCreateView; a new receiver instance is created on each view
		// creation.
		getActivity().unregisterReceiver(mBroadcast);
	}
}
