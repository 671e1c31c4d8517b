/*
 * Shows a paged list of items fetched by a POST with "dynamic.type" 2 and a page number, with
 * pull-down refresh and pull-up load-more. onResume, onRefresh and onLoad set refrushType and
 * pageNo and then call doPost. The doPost callback parses the JSON array into the shared datas
 * list and posts codes to handler. The handler stops the refresh spinner, and on FILL_DATA it
 * binds datas to the list or shows the empty hint. Tapping a row opens PublicBenefitsActivity with
 * that row's id.
 */
package com.talrovo.cometolife.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.PublicBenefitsActivity;
import com.talrovo.cometolife.adapter.PublicBenefitsAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.Publics;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicBenefitsFragment extends Fragment  implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private ListView lv_pu_center;
	View mView;
	private AbHttpUtil abHttpUtil;
	private int pageNo = 1;
	private PublicBenefitsAdapter publicBenefitsAdapter;
	/**
	 * Created lazily in doPost; the same list object is handed to the adapter when it is first
	 * built, and afterwards it is only cleared and appended to in place.
	 */
	private List<Publics> datas;
	/**
	 * These three codes serve both as handler message codes and as values of refrushType.
	 */
	protected static final int STOP_REFRUSH_HEAD = 0;
	protected static final int STOP_REFRUSH_FOOT = 1;
	protected static final int FILL_DATA = 2;
	/**
	 * -1 marks the load started by onResume, which shows a blocking progress dialog; 0 is a
	 * pull-down refresh and 1 is a load-more.
	 */
	private int refrushType = -1;
	private TextView title_title;
	private RelativeLayout title_relaRe_id;
	private SwipyRefreshLayout pu_SwipyRefreshLayout;
	private TextView pu_tv_no_order_hint;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		abHttpUtil = MyApplication.mAbHttpUtil;
		mView = inflater.inflate(R.layout.pubhlic_benefits_frag_layout, null);
		initView();
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		lv_pu_center.setLayoutAnimation(lac);
		lac.start();
		return mView;
	}

	private void initView() {
		// The title views are looked up in the host activity's layout, not in mView, so the
		// activity must already hold them when this runs.
		title_title = (TextView) getActivity().findViewById(R.id.title_title);
		title_relaRe_id = (RelativeLayout)getActivity().findViewById(R.id.title_relaRe_id);
		title_title.setText("公益活动");
		title_relaRe_id.setVisibility(View.GONE);

		
		pu_tv_no_order_hint = (TextView) mView.findViewById(R.id.pu_tv_no_order_hint);
		lv_pu_center = (ListView) mView.findViewById(R.id.lv_pu_center);
		
		pu_SwipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.pu_SwipyRefreshLayout);
		pu_SwipyRefreshLayout.setColorScheme(R.color.main1, R.color.main2);
		pu_SwipyRefreshLayout.setOnRefreshListener(this);
		lv_pu_center.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refrushType = -1;	//回到页面时重新加载第一页
		pageNo = 1;
		doPost();
	}

	private void doPost() {
		if(getActivity() != null) {
			if (datas == null) {
				datas = new ArrayList<Publics>();
			}
			
			// Only the page-entry load shows the dialog, and onFinish removes it under the same
			// check.
			if(refrushType == -1)
				AbProgressDialogFragment2.showProgressDialog2(getActivity(),
					0,
					"正在加载...");
			
			AbRequestParams params = new AbRequestParams();
			params.put("dynamic.type", "2");
			params.put("pageNo", pageNo+"");
			abHttpUtil.post(getActivity(), "http://203.0.113.10/comeonlife/back/trade/queryDynamicList.action", params, new AbStringHttpResponseListener() {
				
				
				@Override
				public void onStart() {
					
				}

				@Override
				public void onFinish() {
					if(refrushType==-1){
						AbDialogUtil.removeDialog(getActivity());
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// The page number is rolled back on a failed load-more so the next pull asks
					// for the same page again: if loading page 3 fails, pageNo returns to 2 and
					// the next onLoad requests 3.
					if(refrushType == STOP_REFRUSH_FOOT)
						pageNo = pageNo-1;	//加载失败, 页数退回
					handler.sendEmptyMessage(STOP_REFRUSH_HEAD);
					if(getActivity() != null)
						AbToastUtil.showToast(getActivity(), error.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					if(getActivity() != null) {
						if(!"".equals(content)){
							// A pull-down refresh stops its spinner at once; load-more and the
							// page-entry load fall into the else branch and stop after 300 ms.
							if (refrushType == STOP_REFRUSH_HEAD){
								handler.sendEmptyMessage(STOP_REFRUSH_HEAD);
							}else{
								handler.sendEmptyMessageDelayed(STOP_REFRUSH_FOOT, 300);
							}
							
							// A body equal to this exact string gets a toast and skips parsing, so
							// datas keeps its current rows.
							if("{\"msg\":\"4050\"}".equals(content)){
								AbToastUtil.showToast(getActivity(), "查询失败,请刷新重试...");
							}else{
								// Page 1 replaces the rows, and later pages are appended.
								if(pageNo==1)
									datas.clear();
								try {
									JSONArray array = new JSONArray(content);
									if(array != null && array.length() > 0){
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array.getJSONObject(i);
											Publics data = GsonTools.changeGsonToBean(obj.toString(), Publics.class);
											datas.add(data);
										}
									}else{
										// An empty load-more page moves pageNo back so it stays on
										// the last page that had rows. FILL_DATA is still sent, so
										// an empty page 1 reaches the empty hint.
										if(refrushType == STOP_REFRUSH_FOOT)
											pageNo 		= pageNo-1;
										CustomToast ct = new CustomToast(
												getActivity(), "已显示全部", Toast.LENGTH_SHORT);
										ct.show();
									}
									
									handler.sendEmptyMessage(FILL_DATA);
								} catch (Exception e) {
									// On a parse error no FILL_DATA is sent, so the list view is
									// not refreshed.
									AbToastUtil.showToast(getActivity(), "查询失败,请刷新重试...");
								}
								
							}
						}else
							handler.sendEmptyMessage(STOP_REFRUSH_HEAD);
					}
				}

				
			});
				
		}
	}
	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == STOP_REFRUSH_HEAD
					|| msg.what == STOP_REFRUSH_FOOT) {
				pu_SwipyRefreshLayout.setRefreshing(false);
			} else if (msg.what == FILL_DATA) {
				// The list is made visible first and is swapped for the hint only when datas is
				// null or empty.
				pu_tv_no_order_hint.setVisibility(View.GONE);
				pu_SwipyRefreshLayout.setVisibility(View.VISIBLE);
				if (datas == null || datas.size() == 0) {
					pu_tv_no_order_hint.setVisibility(View.VISIBLE);
					pu_SwipyRefreshLayout.setVisibility(View.GONE);
				} else {
					if (publicBenefitsAdapter == null) {
						if(getActivity() != null) {
							publicBenefitsAdapter = new PublicBenefitsAdapter(
								getActivity(), datas,
								R.layout.public_benefits_item);
							lv_pu_center.setAdapter(publicBenefitsAdapter);
						}
					} else {
						// After onCreateView inflates a new ListView, the existing adapter is
						// attached to it here.
						if (lv_pu_center.getAdapter() != publicBenefitsAdapter)	//视图重建后才重设, 否则保持列表位置
							lv_pu_center.setAdapter(publicBenefitsAdapter);
						publicBenefitsAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	};


	@Override
	public void onClick(View v) {
		// Finishes the host activity when a view with id activity_back is clicked.
		if (R.id.activity_back == v.getId())
			getActivity().finish();
		
	}

	@Override
	public void onRefresh(int index) {
		refrushType = STOP_REFRUSH_HEAD;
		pageNo = 1;
		doPost();
	}

	@Override
	public void onLoad(int index) {
		refrushType = STOP_REFRUSH_FOOT;
		// pageNo is advanced before the request; onFailure and the empty-page branch undo this
		// step.
		pageNo++;
		doPost();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), PublicBenefitsActivity.class);
		// The position indexes datas directly, which relies on the adapter showing datas in the
		// same order.
		intent.putExtra("publicsid", datas.get(position).getId());
		getActivity().startActivity(intent);
	}

}
