/*
 * Shows the user's completed orders as an expandable list that is fetched page by page from a
 * server. onCreateView sets page 1 and calls showComplete, which posts the stored user id and a
 * page number. On success it parses a JSON array into the parallel mGroups and mChilds lists that
 * the adapter reads. Page 1 clears both lists before filling them, and later pages append to them.
 * The refresh layout's refresh and load callbacks, and refreshMothed through RefIn, all lead back
 * into showComplete with a page number.
 */
package com.talrovo.cometolife.fragment;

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
import com.talrovo.cometolife.adapter.CompleteExpandableAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.CompleteBean;
import com.talrovo.cometolife.bean.OrderBean;
import com.talrovo.cometolife.bean.OrderGroups;
import com.talrovo.cometolife.bean.OrderShoesNum;
import com.talrovo.cometolife.bean.OrderStateData;
import com.talrovo.cometolife.interf.RefIn;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderCompleteFragment extends Fragment implements RefIn, SwipyRefreshLayout.OnRefreshListener {
	private LayoutInflater mInflater;
	private View mView;
	private TextView order_complalte_txt;
	private SwipyRefreshLayout complete_SwipyRefreshLayout;
	private MyExpandableListView complete_expandableListView;
	/**
	 * Parallel to mChilds: entry i of mChilds holds the children of group i. In this class each
	 * child list holds exactly one OrderBean. The adapter is built from these same list instances,
	 * so clearing or adding and then calling notifyDataSetChanged updates the screen.
	 */
	private List<OrderGroups> mGroups;
	private List<List<OrderBean>> mChilds;
	private CompleteExpandableAdapter oExpandableAdapter;

	private SharedPreferences settings;
	private AbHttpUtil mAbHttpUtil;
	
	/**
	 * Set to 1 in onCreateView and never changed in this class, so refreshMothed always reloads
	 * the first page. The showComplete parameter of the same name shadows this field.
	 */
	private int pageNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.myordercomplete_frag_layout, null);
		mInflater = inflater;
		settings = MyApplication.getSharedPreferences();
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		pageNo=1;

		init();
		showComplete(pageNo);

		return mView;
	}
	
	private void addAnimation(){
		// Each row slides in with this animation, which is reapplied after every non-empty page is
		// parsed.
		LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		complete_expandableListView.setLayoutAnimation(lac);
	}

	private void init() {
		complete_expandableListView = (MyExpandableListView) mView.findViewById(R.id.complete_expandableListView);
		complete_SwipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.complete_SwipyRefreshLayout);
		order_complalte_txt = (TextView) mView.findViewById(R.id.order_complalte_txt);
		
		complete_SwipyRefreshLayout.setFirstIndex(pageNo);
		complete_SwipyRefreshLayout.setOnRefreshListener(this);
	}

	private void showComplete(final int pageNo) {
		order_complalte_txt.setVisibility(View.GONE);
		// With no activity there is no context for the request, the Toasts or the adapter, so
		// nothing is sent.
		if(this.getActivity()!=null){
			// The lists are created once and reused on later calls, because the adapter keeps
			// references to these exact instances.
			if (mGroups == null) {
				mGroups = new ArrayList<OrderGroups>();
				mChilds = new ArrayList<List<OrderBean>>();
			}
			if (pageNo == 1) {
				// 刷新回到第一页, 之后上拉从第二页加载
				complete_SwipyRefreshLayout.setFirstIndex(pageNo);
			}

			AbRequestParams params = new AbRequestParams();
			// Sends -1 when nothing is stored under "sharid".
			params.put("user.id", settings.getInt("sharid", -1) + "");
			params.put("pageNo", pageNo + "");

			String url = "http://203.0.113.12/comeonlife/back/trade/getDoneOrder.action";

			mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					complete_SwipyRefreshLayout.setRefreshing(true);
				}

				@Override
				public void onFinish() {
					// Any exception from hiding the indicator is swallowed, so finishing a request
					// never throws out of the callback.
					try {
						complete_SwipyRefreshLayout.setRefreshing(false);
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(int statuCode, String content, Throwable error) {
					// 600: no network connection
					if (statuCode == 600) {
						try {
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					} else {
						try {
							Toast.makeText(getActivity(), "网络发生错误了,请重试", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					// The response can arrive after the fragment has been detached, so the
					// activity is checked again before views are touched.
					if(MyOrderCompleteFragment.this.getActivity()!=null){
						// Page 1 replaces the content. The lists are cleared and the adapter is
						// notified before parsing, so old rows disappear even if the body is empty
						// or malformed.
						if (pageNo == 1) {
							mChilds.clear();
							mGroups.clear();
							if (oExpandableAdapter != null) {
								oExpandableAdapter.notifyDataSetChanged();
							}
						}
						
						if (!"".equals(content)) {
							try {
								JSONArray response = new JSONArray(content);
								if (response.length() > 0) {
									for (int i = 0; i < response.length(); i++) {
										JSONObject obj = response.getJSONObject(i);
										// Each array element becomes one group (id, time, number,
										// status) plus one child list.
										OrderGroups oGroups = new OrderGroups();
										
										oGroups.setOrderid(obj.getInt("id"));
										oGroups.setOrderdate(obj.getString("orderTime"));
										oGroups.setOrderNum(obj.getString("orderNo"));
										oGroups.setOrderstate(obj.getString("status"));
										mGroups.add(oGroups);
										
										List<OrderBean> listOBean = new ArrayList<OrderBean>();
										// One OrderBean wraps a CompleteBean whose shoe and status
										// lists are filled in place through the lists its getters
										// return.
										OrderBean oBean = new OrderBean();
										CompleteBean cBean = new CompleteBean();
										List<OrderShoesNum> shoesdatas = cBean.getShoes();
										for (int j = 0; j < obj.getJSONArray("infoArr").length(); j++) {
											JSONObject infoobj = obj.getJSONArray("infoArr").getJSONObject(j);
											OrderShoesNum shoes = new OrderShoesNum();
											shoes.setsName(infoobj.getString("type"));
											shoes.setsNum(infoobj.getInt("number"));
											shoes.setsMoney(infoobj.getInt("money"));
											shoesdatas.add(shoes);
										}
										List<OrderStateData> crsData = cBean.getCmDatas();
										for (int k = 0; k < obj.getJSONArray("statusArr").length(); k++) {
											JSONObject statusobj = obj.getJSONArray("statusArr").getJSONObject(k);
											OrderStateData osBean = new OrderStateData();
											osBean.setsState(statusobj.getString("status"));
											osBean.setsDate(statusobj.getString("statusTime"));
											osBean.setStime("");
											osBean.setSdata(statusobj.getString("name"));
											osBean.setSdata2(statusobj.getString("phone"));
											crsData.add(osBean);
										}
										oBean.setCompleteBeans(cBean);
										listOBean.add(oBean);
										mChilds.add(listOBean);
										// The adapter is built on the first load and rebuilt at
										// the first item of page 1. For example, page 1 with 3
										// orders creates and sets it at i=0, and i=1 and i=2 only
										// notify. On page 2 the adapter already exists, so it is
										// only notified.
										if (oExpandableAdapter == null || pageNo == 1 && i == 0) {
											oExpandableAdapter = new CompleteExpandableAdapter(getActivity(),
													mGroups, mChilds);
											complete_expandableListView.setAdapter(oExpandableAdapter);
										}
										oExpandableAdapter.notifyDataSetChanged();
									}
									
									addAnimation();
								} else {
									// For an empty array, page 1 shows the empty-list text. A
									// later page shows an "all shown" toast when rows already
									// exist, and shows the empty-list text otherwise.
									if (pageNo == 1) {
										// 无完成订单
										order_complalte_txt.setVisibility(View.VISIBLE);
									} else {
										if (oExpandableAdapter != null) {
											if (oExpandableAdapter.getGroupCount() != 0) {
												new CustomToast(getActivity(), "已显示全部", Toast.LENGTH_SHORT).show();
												complete_SwipyRefreshLayout.setRefreshing(false);
											} else {
												order_complalte_txt.setVisibility(View.VISIBLE);
											}
										} else {
											order_complalte_txt.setVisibility(View.VISIBLE);
										}
									}
								}
							} catch (JSONException e) {
								// Rows parsed before the failing element stay in the lists; only a
								// toast reports the error.
								e.printStackTrace();
								new CustomToast(getActivity(), "数据信息错误", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void refreshMothed() {
		// Called from the parent's title-bar refresh; it reloads page 1, as the pageNo field
		// notes.
		showComplete(pageNo);
	}

	@Override
	public void onRefresh(int index) {
		// The layout's index is used directly as the page number. The indicator is hidden here as
		// soon as the request is issued, separately from the request's own onStart and onFinish.
		showComplete(index);
		complete_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoad(int index) {
		// Loads the page the layout asks for and appends it, because only page 1 clears the lists.
		showComplete(index);
		complete_SwipyRefreshLayout.setRefreshing(false);
	}
}
