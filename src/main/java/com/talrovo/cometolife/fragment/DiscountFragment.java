/*
 * Lists the user's cash coupons in a pull-to-refresh list and pages by the index that the refresh
 * layout supplies. onCreateView inflates the layout, init binds the views and the refresh
 * listener, and then findAlldiscount loads page 1. onRefresh, onLoad and DiscountRefresh all go
 * through that same loader. Each response fills a new list that either replaces the adapter (page
 * 1) or is appended to the adapter's data. A hint text takes the list's place when page 1 comes
 * back empty.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.adapter.DiscountAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.RedDiscountBean;
import com.talrovo.cometolife.interf.DisRe;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountFragment extends Fragment implements DisRe, SwipyRefreshLayout.OnRefreshListener {
	private View mView;
	private ListView discount_listview;
	private DiscountAdapter discountadapter;
	/**
	 * Set to 1 and never changed here, so DiscountRefresh always reloads the first page.
	 */
	private int pageNo;
	private AbHttpUtil mAbHttpUtil;
	private SwipyRefreshLayout discount_SwipyRefreshLayout;
	private TextView red_dic_txt;
	private SharedPreferences settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.discount_frag_layout, null);
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		pageNo = 1;
		init();
		findAlldiscount(pageNo);
		return mView;
	}

	private void init() {
		discount_listview = (ListView) mView.findViewById(R.id.discount_listview);
		discount_SwipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.discount_SwipyRefreshLayout);
		red_dic_txt = (TextView) mView.findViewById(R.id.red_dic_txt);
		// Gives the refresh layout the starting page that it later passes to onRefresh and onLoad.
		discount_SwipyRefreshLayout.setFirstIndex(pageNo);
		discount_SwipyRefreshLayout.setOnRefreshListener(this);
	}

	// 添加控件动画
	private void addAnimation() {
		// 为listView设置动画
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);// 表示从上到下启用动画
		discount_listview.setLayoutAnimation(lac);
	}

	/**
	 * The parameter hides the field, so the callbacks below use the requested page rather than 1.
	 */
	private void findAlldiscount(int pageNo) {
		//进来前清空HINT
		red_dic_txt.setVisibility(View.GONE);
		
		if(getActivity()!=null){
			// A new list for each call, captured by the listener and filled only in onSuccess.
			List<RedDiscountBean> reds = new ArrayList<RedDiscountBean>();
			AbRequestParams params = new AbRequestParams();
			// The user id is read from "sharid" and sent as "user.id"; -1 is sent when it is
			// unset.
			params.put("user.id", settings.getInt("sharid",-1) + "");
			params.put("pageNo", pageNo + "");
			String url = "http://203.0.113.12/comeonlife/back/trade/getCashCouponList.action";//接口地址
			
			mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
				
				@Override
				public void onStart() {
					try{
						discount_SwipyRefreshLayout.setRefreshing(true);
					}catch(Exception e){
					}
				}
				@Override
				public void onFinish() {
					try{
						discount_SwipyRefreshLayout.setRefreshing(false);
					}catch(Exception e){
					}
				}
				
				@Override
				public void onFailure(int statuCode, String message, Throwable throwable) {
					// Only status 600 gets a toast; other failures leave the list as it is.
					if(statuCode == 600){
						try{
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						}catch(Exception e){
						}
					}
					
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					if(getActivity()!=null){
						// An empty body is ignored. Any body that is not a JSON array raises
						// JSONException, which is only printed.
						if("".equals(content)){
						}else{
							try {
								JSONArray response = new JSONArray(content);
								if(response.length()>0){
									discount_SwipyRefreshLayout.setVisibility(View.VISIBLE);
									red_dic_txt.setVisibility(View.GONE);
									for (int i = 0; i < response.length(); i++) {
										JSONObject obj = response.getJSONObject(i);
										RedDiscountBean redbean = new RedDiscountBean();
										redbean.setId(obj.getInt("id"));
										
										//剩余天数小于1时按0处理
										if(obj.getInt("days")<1){
											redbean.setRdCount(0);
										}else{
											redbean.setRdCount(obj.getInt("days"));
										}
										redbean.setRdDate(obj.getString("validityPeriod"));
										redbean.setRdmoney(obj.getInt("money"));
										redbean.setRdpwd(obj.getString("password"));
										redbean.setRdstate(obj.getString("status"));
										reds.add(redbean);
									}
									//第一页替换列表, 以后的页接在后面
									if(pageNo == 1 || discountadapter == null){
										// The new adapter takes reds as its data. Later pages add
										// to that data, so 10 coupons on page 1 plus 4 on page 2
										// show 14.
										discountadapter=new DiscountAdapter(getActivity(), reds, R.layout.discount_listview_item);
										discount_listview.setAdapter(discountadapter);
									}else{
										discountadapter.getDatas().addAll(reds);
									}
									discountadapter.notifyDataSetChanged();
									// The slide-in animation is set again after every non-empty
									// page.
									addAnimation();
								}else{
									if(pageNo ==1){
										//加载第一页就没东西, 则显示hint, 隐藏listView
										discount_SwipyRefreshLayout.setVisibility(View.GONE);
										red_dic_txt.setVisibility(View.VISIBLE);
									}else{
										red_dic_txt.setVisibility(View.GONE);
										//加载更多没东西了，则显示提示, 显示listView
										discount_SwipyRefreshLayout.setVisibility(View.VISIBLE);
										CustomToast ct = new CustomToast(getActivity(), "已显示全部", Toast.LENGTH_SHORT);
										ct.show();
										discount_SwipyRefreshLayout.setRefreshing(false);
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

	//刷新优惠券页面
	@Override
	public void DiscountRefresh() {
		// Resets the layout's starting page to 1 and then reloads that page.
		discount_SwipyRefreshLayout.setFirstIndex(pageNo);
		findAlldiscount(pageNo);
	}

	@Override
	public void onRefresh(int index) {
		// The spinner is cleared once the request is queued; the request's own onStart and
		// onFinish then toggle it.
		findAlldiscount(index);
		discount_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoad(int index) {
		findAlldiscount(index);
		discount_SwipyRefreshLayout.setRefreshing(false);
	}
	
}
