/*
 * Shows a paged list of news items fetched from the server and opens a detail screen for the
 * tapped item. doPost is the single request path: onResume, pull-down and pull-up each set
 * refrushType and pageNo first. The response listener then posts codes to handler, which either
 * stops the refresh indicator or binds datas to the list. The message constants double as
 * refresh-type values, and -1 marks the load from onResume, which shows a progress dialog and
 * later removes it. datas is shared by reference with the adapter, so refilling it and notifying
 * is how the list updates.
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
import com.talrovo.cometolife.activity.NewsCenterInfoActivity;
import com.talrovo.cometolife.adapter.NewCenterAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.News;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCenterFragment extends Fragment implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private TextView title_title;
	private RelativeLayout title_relaRe_id;
	private ListView lv_news_center;
	private TextView tv_no_order_hint;
	private NewCenterAdapter newCenterAdapter;
	private List<News> datas;
	View mView;
	private AbHttpUtil abHttpUtil;
	private SwipyRefreshLayout main_SwipyRefreshLayout;
	/**
	 * -1 for the load started in onResume, otherwise STOP_REFRUSH_HEAD or STOP_REFRUSH_FOOT; it
	 * decides whether a progress dialog is shown and whether pageNo is rolled back.
	 */
	private int refrushType = -1;
	private int pageNo = 1;//页数

	protected static final int STOP_REFRUSH_HEAD = 0;	//停止头刷新
	protected static final int STOP_REFRUSH_FOOT = 1;	//停止尾刷新
	protected static final int FILL_DATA = 2;			//填充数据

	/**
	 * Both stop codes only hide the refresh indicator; FILL_DATA chooses between the empty hint
	 * and the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STOP_REFRUSH_HEAD || msg.what == STOP_REFRUSH_FOOT) {
				main_SwipyRefreshLayout.setRefreshing(false);
			} else if (msg.what == FILL_DATA) {
				tv_no_order_hint.setVisibility(View.GONE);	//隐藏提示
				main_SwipyRefreshLayout.setVisibility(View.VISIBLE);	//显示列表
				if((null==datas)||(0==datas.size())){		//没有数据时显示提示 否则显示数据
					tv_no_order_hint.setVisibility(View.VISIBLE);
					main_SwipyRefreshLayout.setVisibility(View.GONE);
				}else{
					// The adapter is built once on first data and then reused; it holds datas
					// itself, so later additions only need notifyDataSetChanged.
					if (newCenterAdapter == null) {
						if (getActivity() != null) {
							newCenterAdapter = new NewCenterAdapter(
									getActivity(), datas,
									R.layout.news_center_item);
							lv_news_center.setAdapter(newCenterAdapter);
						}
					} else {
						if (lv_news_center.getAdapter() != newCenterAdapter) {	//视图重建后才重设, 否则保持列表位置
							lv_news_center.setAdapter(newCenterAdapter);
						}
						newCenterAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		abHttpUtil = MyApplication.mAbHttpUtil;
		mView = inflater.inflate(R.layout.news_center_frag_layout, null);
		initView();
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		lv_news_center.setLayoutAnimation(lac);
		lac.start();
		return mView;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The title views belong to the host activity's layout, so this needs the fragment
		// attached to an activity that contains them.
		title_title = (TextView) getActivity().findViewById(R.id.title_title);
		title_relaRe_id = (RelativeLayout) getActivity().findViewById(
				R.id.title_relaRe_id);
		title_title.setText("新闻中心");
		title_relaRe_id.setVisibility(View.GONE);

		tv_no_order_hint = (TextView) mView.findViewById(R.id.tv_no_order_hint);

		lv_news_center = (ListView) mView.findViewById(R.id.lv_news_center);

		main_SwipyRefreshLayout = (SwipyRefreshLayout) mView
				.findViewById(R.id.main_SwipyRefreshLayout);
		main_SwipyRefreshLayout.setColorScheme(R.color.main1, R.color.main2);
		main_SwipyRefreshLayout.setOnRefreshListener(this);

		lv_news_center.setOnItemClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		refrushType = -1;	//回到页面时重新加载第一页
		pageNo = 1;
		doPost();
	}

	/**
	 * 请求网络
	 */
	private void doPost() {
		if (getActivity() != null) {
			if (datas == null) {
				datas = new ArrayList<News>();
			}
			// Only the onResume load shows a dialog, and onFinish removes it under the same test,
			// so refrushType must not change between the two.
			if (refrushType == -1) {
				AbProgressDialogFragment2.showProgressDialog2(getActivity(), 0,
						"正在加载...");
			}
			AbRequestParams params = new AbRequestParams();

			params.put("dynamic.type", "1");
			params.put("pageNo", "" + pageNo);
			abHttpUtil
					.post(getActivity(), "http://203.0.113.12/comeonlife/back/trade/queryDynamicList.action",
							params, new AbStringHttpResponseListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onFinish() {
									if (refrushType == -1) {
										AbDialogUtil
												.removeDialog(getActivity());
									}
								}

								@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									// For example, pageNo is 2, a pull-up makes it 3, and a
									// failure returns it to 2, so the next pull-up asks for page 3
									// again.
									if (refrushType == STOP_REFRUSH_FOOT) {
										pageNo--;	//加载失败, 页数退回
									}
									// Stops the indicator whatever the refresh type was.
									handler.sendEmptyMessage(STOP_REFRUSH_HEAD);
									if (getActivity() != null) {
										AbToastUtil.showToast(getActivity(),
												error.getMessage());
									}

								}

								@Override
								public void onSuccess(int statusCode,
										String content) {
									if (getActivity() != null) {
										if ("".equals(content)) {
											handler.sendEmptyMessage(STOP_REFRUSH_HEAD);
										} else {
											if (refrushType == STOP_REFRUSH_HEAD) {
												handler.sendEmptyMessage(STOP_REFRUSH_HEAD);
											} else if (refrushType == STOP_REFRUSH_FOOT) {
												// A foot refresh stops 300 ms later through the
												// handler; the onResume load sends no stop message.
												handler.sendEmptyMessageDelayed(
														STOP_REFRUSH_FOOT, 300);
											}
											// This exact body gets the failure toast and leaves
											// datas unchanged.
											if ("{\"msg\":\"4050\"}"
													.equals(content)) {
												AbToastUtil
														.showToast(
																getActivity(),
																"查询失败,请刷新重试...");
											} else {

												// Page 1 replaces the list; later pages append to
												// it.
												if (pageNo == 1) {
													datas.clear();
												}
												try {
													JSONArray array = new JSONArray(
															content);
													if ((array != null)
															&& (array.length() > 0)) {
														for (int i = 0; i < array
																.length(); i++) {
															JSONObject obj = array
																	.getJSONObject(i);
															News data = GsonTools
																	.changeGsonToBean(
																			obj.toString(),
																			News.class);
															datas.add(data);
														}
													} else {
														// An empty later page means no more items: pageNo
														// steps back, so after page 3 comes back empty it is
														// 2 again, and the next pull-up retries 3.
														if (refrushType == STOP_REFRUSH_FOOT) {
															pageNo--;
															CustomToast ct = new CustomToast(
																	getActivity(),
																	"已显示全部", Toast.LENGTH_SHORT);
															ct.show();
														}
													}
													// Sent even when nothing was added, so an empty
													// first page switches the view to the hint text.
													handler.sendEmptyMessage(FILL_DATA);
												} catch (Exception e) {
													AbToastUtil
															.showToast(
																	getActivity(),
																	"查询失败,请刷新重试...");
												}
											}
										}
									}
								}

							});
		}
	}

	@Override
	public void onClick(View v) {
		// Finishes the host activity when the back view is clicked.
		if (R.id.activity_back == v.getId()) {
			getActivity().finish();
		}
	}

	@Override
	public void onRefresh(int index) {
		refrushType = STOP_REFRUSH_HEAD;	//头刷新数据
		pageNo = 1;
		doPost();
	}

	@Override
	public void onLoad(int index) {
		refrushType = STOP_REFRUSH_FOOT;	//尾刷新数据
		pageNo++;
		doPost();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				NewsCenterInfoActivity.class);
		// position indexes datas directly, so the adapter's rows must stay in the same order as
		// datas.
		intent.putExtra("newsid", datas.get(position).getId());
		getActivity().startActivity(intent);
	}

}
