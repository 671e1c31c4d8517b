/*
 * Shows the signed-in user's feedback in a paged list and lets them send new feedback.
 * onCreateView wires the views in init and then loads page 1 through findFeedback. Pull-to-refresh
 * and load-more in the SwipyRefreshLayout call findFeedback with the page index the layout
 * supplies. Page 1 replaces the list adapter and later pages are appended to it. A successful
 * submit clears the input and reloads page 1. Tapping a row opens FeedbackInfoActivity with that
 * row's id.
 */
package com.talrovo.cometolife.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.FeedbackInfoActivity;
import com.talrovo.cometolife.adapter.FeedbackAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.FeedbackBean;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 1、根据用户id列表查询反馈意见
 * 2、根据登录用户id和反馈的内容提交反馈意见到后台
 * */
public class FeedbackFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipyRefreshLayout.OnRefreshListener{
	
	private View mView;
	private LayoutInflater mInflater;
	private AbHttpUtil       mAbHttpUtil = null;
	private SharedPreferences settings;
	private RelativeLayout activity_title_id;
	private Button activity_back;
	private TextView activity_title;
	private EditText feededit_input;
	private Button feedbtn_submit;
	private MyListView feedlist_listview;
	/**
	 * Holds only the most recently parsed page, not the whole list; the adapter's own list
	 * collects the pages. It is also read to decide whether the "all shown" toast appears.
	 */
	private List<FeedbackBean> datas; //反馈列表数据集合
	private FeedbackAdapter feedAdapter;
	private SwipyRefreshLayout feedback_SwipyRefreshLayout;//（下拉刷新、可加载更多）
	/**
	 * Stays 1 in this class; it is used for the first load, for the layout's first index and for
	 * the reload after a submit.
	 */
	private int pageNo; //下拉刷新加载下叶
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the container's layout params are not applied to the root
		// view.
		mView = inflater.inflate(R.layout.feedback_frag_layout, null);
		mInflater = inflater;
    	mAbHttpUtil = MyApplication.getmAbHttpUtil();
    	settings = MyApplication.getSharedPreferences();
		pageNo = 1;
		// Must run before findFeedback, because the request callbacks use
		// feedback_SwipyRefreshLayout, which init assigns.
		init();
		//查询我的意见反馈集合
		findFeedback(pageNo);
		return mView;
	}
	
	/**
	 * 设置ListView滑动动画
	 */
	private void addAnimation(){
		// Set again after every successful load, so rows slide in from the right each time the
		// list is refilled or extended.
		LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(), R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		feedlist_listview.setLayoutAnimation(lac);
	}
	
	/**
	 * 初始化参数
	 */
	private void init() {
		// The title bar views are looked up in the host activity, not in mView, so the activity
		// layout must already contain these ids.
		activity_title_id = (RelativeLayout) getActivity().findViewById(R.id.activity_title_id);
		activity_back = (Button) getActivity().findViewById(R.id.activity_back);
		activity_title = (TextView) getActivity().findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		
		activity_title.setText("意见反馈");
		//获取到输入信息
		feededit_input = (EditText) mView.findViewById(R.id.feededit_input);
		feedbtn_submit = (Button) mView.findViewById(R.id.feedbtn_submit);
		feedlist_listview = (MyListView) mView.findViewById(R.id.feedlist_listview);
		feedback_SwipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.feedback_SwipyRefreshLayout);
		// Gives the refresh layout page 1 as its starting index; later indices reach onRefresh and
		// onLoad from the layout.
		feedback_SwipyRefreshLayout.setFirstIndex(pageNo);
		feedback_SwipyRefreshLayout.setOnRefreshListener(this);
		feedbtn_submit.setOnClickListener(this);
		feedlist_listview.setOnItemClickListener(this);
	}
	
	/**
	 * 查询意见反馈信息
	 * @param pageIndex 当前页
	 */
	private void findFeedback(final int pageIndex) {
		// If the fragment is detached, no request is sent at all.
		if(getActivity()!=null){
		AbRequestParams params = new AbRequestParams();    
		// The user id is read from the shared preferences; if "sharid" is absent, it is sent as
		// "-1".
		params.put("userId", settings.getInt("sharid", -1)+"");
		params.put("pageNo", pageIndex+"");
		String url = "http://203.0.113.1/comeonlife/back/trade/getFeedbacks.action";  
		//异步网络请求联网接口
		mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
			
			// onStart and onFinish show and hide the layout's refresh spinner for the whole life
			// of the request.
			@Override
			public void onStart() {
				feedback_SwipyRefreshLayout.setRefreshing(true);
			}

			@Override
			public void onFinish() {
				feedback_SwipyRefreshLayout.setRefreshing(false);
			}

			// Only status 600, which the code treats as no network, shows a toast; every other
			// failure is silent, and an exception from the toast is dropped.
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				//用户未连接网络情况
				if (statusCode == 600) {
					try {
						Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// An empty body, or a response that arrives after the fragment has detached, is
				// ignored.
				if(getActivity()!=null&&!"".equals(content)){
					// A body starting with "{" is an object carrying a msg and is skipped;
					// anything else is parsed as an array of items with id, feedbackInfo and
					// feedbackTime. A JSONException is only logged.
					try {
						//获取到key值为msg的对象则联网失败, 数组为反馈数据
						if(!content.trim().startsWith("{")){
							//json格式的数组
							JSONArray response = new JSONArray(content);
							//判断我的意见反馈列表是否存在
							if (response.length()>0) {
								// datas is replaced with a new list on each non-empty page.
								datas = new ArrayList<FeedbackBean>();
								for (int i = 0; i < response.length(); i++) {
									JSONObject obj = response.getJSONObject(i);
									FeedbackBean fbean = new FeedbackBean();
									fbean.setFeedid(obj.getInt("id"));
									fbean.setFeedContent(obj.getString("feedbackInfo"));
									fbean.setFeedTime(obj.getString("feedbackTime"));
									datas.add(fbean);
								}
								//1、反馈的列表数据展示 (第一页替换列表, 以后的页接在后面)
								if(pageIndex==1||feedAdapter==null){
									// For page 1, or when no adapter exists yet, a new adapter
									// replaces the list; otherwise the page is appended. For
									// example, page 1 with 10 items shows 10 rows, and then page 2
									// with 10 items shows 20.
									feedAdapter = new FeedbackAdapter(getActivity(), datas, R.layout.feedback_listview_item);
									feedlist_listview.setAdapter(feedAdapter);
								}else{
									feedAdapter.getDatas().addAll(datas);
								}
								feedAdapter.notifyDataSetChanged();
								addAnimation();
							} else { //没有更多数据的情况
								// An empty array shows "all shown" only on pages after the first
								// and only if an earlier load filled datas; an empty page 1 leaves
								// the list as it was.
								if(pageIndex!=1&&datas!=null&&datas.size()!=0){
									CustomToast ct = new CustomToast(getActivity(), "已显示全部", Toast.LENGTH_SHORT);
									ct.show();
									feedback_SwipyRefreshLayout.setRefreshing(false);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		}
	}

	@Override
	public void onClick(View view) {
		// The title bar and the back button both close the host activity.
		switch (view.getId()) {
		case R.id.activity_title_id:
			getActivity().finish();
			break;
		case R.id.activity_back:
			getActivity().finish();
			break;
		case R.id.feedbtn_submit:
			//判断输入内容是否为空
			if(AbStrUtil.isEmpty(feededit_input.getText().toString())){
				// When AbStrUtil.isEmpty reports the input empty, a toast is shown and return
				// skips the request.
				CustomToast ct = new CustomToast(getActivity(), "还没留下您的宝贵意见呢", Toast.LENGTH_SHORT);
				ct.show();
				return;
			}
			//发送我的意见到后台
			submitFeedback();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交意见反馈信息
	 */
	private void submitFeedback() {
		// Sends the user id and the raw input text; a detached fragment sends nothing.
		if(getActivity()!=null){
		AbRequestParams params = new AbRequestParams();    
		params.put("userId", settings.getInt("sharid", -1)+"");
		params.put("content", feededit_input.getText().toString());
		String url = "http://203.0.113.1/comeonlife/back/trade/addFeedback.action";  
		//异步网络请求联网接口
		mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				// Exceptions from showing or removing the progress dialog are dropped.
				try {
					AbProgressDialogFragment2.showProgressDialog2(getActivity(), 0, "正在提交您的宝贵建议和意见...");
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
			public void onFailure(int statusCode, String content, Throwable error) {
				if (statusCode == 600) {
					try {
						Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(getActivity()!=null&&!"".equals(content)){
					try {
						// A body without a "msg" key makes getString throw, and the JSONException
						// is only logged; msg values other than 4000 and 4050 show nothing.
						JSONObject obj = new JSONObject(content);
						if(obj.length()>=0){
							//意见反馈提交成功
							if("4000".equals(obj.getString("msg"))){
								// On success the input is cleared, and page 1 is fetched again,
								// which rebuilds the adapter so the new entry appears.
								try {
									CustomToast ct = new CustomToast(getActivity(), "提交成功", Toast.LENGTH_SHORT);
									ct.show();
									feededit_input.setText("");
									//再次刷新意见反馈列表
									feedback_SwipyRefreshLayout.setFirstIndex(pageNo);
									findFeedback(pageNo);
								} catch (Exception e) {
									
								}
								//意见反馈提交失败
							}else if("4050".equals(obj.getString("msg"))){
								// Code 4050 only shows a failure toast, and the input text is
								// kept.
								try {
									CustomToast ct = new CustomToast(getActivity(), "提交失败", Toast.LENGTH_SHORT);
									ct.show();
								} catch (Exception e) {
									
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
		});
	  }
	}
	
	/**
	 *listview条目点击响应事件，启动意见反馈详情页面
	 *@param parent 被点击的listview
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's bean comes from the adapter attached to the clicked list, and its id is passed
		// under the "feedbackId" extra.
		Intent feedInfoIntent = new Intent(getActivity(), FeedbackInfoActivity.class);
		FeedbackBean fbean = (FeedbackBean) parent.getAdapter().getItem(position);
		feedInfoIntent.putExtra("feedbackId", fbean.getFeedid());
		startActivity(feedInfoIntent);
	}

	@Override
	public void onRefresh(int firstIndex) {
		// findFeedback only starts an asynchronous request, so this setRefreshing(false) runs
		// before the response; the listener's onStart and onFinish set the spinner for the request
		// itself.
		findFeedback(firstIndex);
		// 加载结束
		feedback_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoad(int lastIndex) {
		// Same as onRefresh, but with the index of the next page, whose items are appended to the
		// adapter's list.
		findFeedback(lastIndex);
		// 加载结束
		feedback_SwipyRefreshLayout.setRefreshing(false);
	}

}
