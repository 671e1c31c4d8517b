/*
 * Shows the user's red packet list from a paged POST keyed by the user id stored under "sharid".
 * onCreateView requests page 1, and onRefresh and onLoad request the page given by their index
 * argument. Each response is parsed into a fresh list of beans. Page 1, or the case where no
 * adapter exists yet, builds a new adapter; later pages append to the adapter's list. An empty
 * page 1 hides the list and shows a hint text, while an empty later page shows an "all shown"
 * toast.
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
import com.talrovo.cometolife.adapter.RedAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.RedDiscountBean;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPakegeFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
	private View mView;
	private ListView red_listview;
	/**
	 * Set to 1 and used only for the first request and as the refresh layout's first index; later
	 * page numbers come from the index argument.
	 */
	private int pageNo;
	private AbHttpUtil mAbHttpUtil;
	private RedAdapter redadapter;
	private SwipyRefreshLayout redpakege_SwipyRefreshLayout;
	private TextView red_red_txt;
	private SharedPreferences settings;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.redpackge_frag_layout, null);
		mAbHttpUtil			= MyApplication.getmAbHttpUtil();
		settings			= MyApplication.getSharedPreferences();
		pageNo = 1;
		init();
		findAllRed(pageNo);
		return mView;
	}
	
	private void init() {
		red_listview        = (ListView) mView.findViewById(R.id.red_listview);
		redpakege_SwipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.redpakege_SwipyRefreshLayout);
		red_red_txt           = (TextView) mView.findViewById(R.id.red_red_txt);
		red_red_txt.setVisibility(View.GONE);
		redpakege_SwipyRefreshLayout.setFirstIndex(pageNo);
		redpakege_SwipyRefreshLayout.setOnRefreshListener(this);
	}
	
	/**
	 * 添加listview出现的动画
	 */
	private void addAnimation() {
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		red_listview.setLayoutAnimation(lac);
	}
	
	private void findAllRed(int pageNO) {
		if(getActivity() != null) {
			// A new list is built for each request, so rows from different responses never share
			// one list until they are appended to the adapter.
			final List<RedDiscountBean> reds=new ArrayList<RedDiscountBean>();
			AbRequestParams params = new AbRequestParams();
			// Sent as "-1" when no id is stored.
			params.put("userId", settings.getInt("sharid", -1) + "");
			params.put("pageNo", pageNO + "");
			
			String url = "http://203.0.113.10/comeonlife/back/trade/getRedpacketList.action";
			mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
				// 开始执行前
						@Override
						public void onStart() {
							try {
								
								// Exceptions from toggling the spinner are swallowed so they
								// cannot stop the request.
								redpakege_SwipyRefreshLayout.setRefreshing(true);
							} catch (Exception e) {
							}
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							try {
								redpakege_SwipyRefreshLayout.setRefreshing(false);
							} catch (Exception e) {
							}
						}
						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,Throwable error) {
							// Only status 600 shows a toast; any other failure ends quietly, with
							// onFinish stopping the spinner.
							if (statusCode == 600) {
								try {
									Toast.makeText(getActivity(),"无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
			
							}

						}

						@Override
						public void onSuccess(int statusCode, String content) {
							if(getActivity() != null) {
								if(!"".equals(content)){
									// 获取数据成功会调用这里
									JSONArray response;
									try {
										response = new JSONArray(content);
										if(response.length() > 0){
											redpakege_SwipyRefreshLayout.setVisibility(View.VISIBLE);
											red_red_txt.setVisibility(View.GONE);
											for(int i=0;i<response.length();i++){
												JSONObject obj = response.getJSONObject(i);
												RedDiscountBean redbean=new RedDiscountBean();
												redbean.setId(obj.getInt("id"));
												// Negative day counts are clamped to 0: a value of
												// -3 is stored as 0, and 5 is stored as 5.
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
											if(pageNO == 1 || redadapter == null){
												// This also covers a later page that arrives while
												// no adapter exists; its rows then become the whole
												// list.
												redadapter = new RedAdapter(getActivity(), reds,R.layout.red_listview_item);
												red_listview.setAdapter(redadapter);
											}else{
												redadapter.getDatas().addAll(reds);
											}
											redadapter.notifyDataSetChanged();
											// The slide-in layout animation is set again after
											// each non-empty page.
											addAnimation();
										}else{
											if(pageNO == 1){
												redpakege_SwipyRefreshLayout.setVisibility(View.GONE);
												red_red_txt.setVisibility(View.VISIBLE);
												
											} else{
												try {
													red_red_txt.setVisibility(View.GONE);
													CustomToast ct = new CustomToast(getActivity(),"已显示全部", Toast.LENGTH_SHORT);
													ct.show();
													redpakege_SwipyRefreshLayout.setRefreshing(false);
												} catch (Exception e) {
												}
											}
										}
									} catch (JSONException e) {
										// getInt and getString throw when a key is missing, so one
										// bad object drops the whole page, including rows already
										// parsed into reds.
										e.printStackTrace();
										CustomToast ct = new CustomToast(getActivity(),"数据信息错误", Toast.LENGTH_SHORT);
										ct.show();
										
									}
								}
							}
						}

			});
		}
	}

	@Override
	public void onRefresh(int index) {
		findAllRed(index);
		// The spinner is cleared right after the request is queued; onStart and onFinish then show
		// and hide it for the request itself.
		redpakege_SwipyRefreshLayout.setRefreshing(false);
	}

	
	@Override
	public void onLoad(int index) {
		findAllRed(index);
		redpakege_SwipyRefreshLayout.setRefreshing(false);
	}

}
