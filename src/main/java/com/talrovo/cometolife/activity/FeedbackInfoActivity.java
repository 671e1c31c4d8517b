/*
 * Shows the reply thread of one feedback entry, identified by the feedbackId intent extra, and
 * lets the user post a new reply. onCreate sets pageNo to 1, binds the views and calls
 * findAllfeed. findAllfeed posts the id and, when the reply is a non-empty JSON array, rebuilds
 * datas, creates a new FeedbackinfoAdapter and replays a slide-in layout animation. The send
 * button checks for reply text and then calls submitFeedback; when the reply's msg is 4000, it
 * clears the input and calls findAllfeed again to reload the thread. Pull-to-refresh and load-more
 * both run findAllfeed again with the index they receive.
 */
package com.talrovo.cometolife.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.talrovo.cometolife.adapter.FeedbackinfoAdapter;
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

public class FeedbackInfoActivity extends BaseActivity implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private TextView activity_title;
	private RelativeLayout activity_title_id;

	private Button activity_back;

	private EditText feedinfo_replaycontent;

	private Button feendinfo_btn_replay;

	private FeedbackinfoAdapter feedAdapter;

	private SwipyRefreshLayout feed_SwipyRefreshLayout;

	/**
	 * Replaced by a new list on each non-empty response, so it holds only the latest fetch and
	 * never builds up across pages.
	 */
	private List<FeedbackBean> datas;

	private AbHttpUtil mAbHttpUtil;

	/**
	 * Set to 1 in onCreate and not changed anywhere in this class; it seeds the refresh layout's
	 * first index and is used for the first fetch and for the reload after a successful submit.
	 */
	private int pageNo;
	
	private SharedPreferences settings;

	private MyListView feedinfo_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_info);

		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		pageNo = 1;

		init();
		
        findAllfeed(pageNo);

	}

	/**
	 * 给LIST加载器添加动画效果
	 */
	private void addAnimation() {
		// Called after each new adapter is set, so the slide-in runs again on every successful
		// load.
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this,
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		feedinfo_listview.setLayoutAnimation(lac);

	}

	private void init() {

		activity_title_id = (RelativeLayout) findViewById(R.id.activity_title_id);
		activity_back = (Button) findViewById(R.id.activity_back);
		activity_title = (TextView) findViewById(R.id.activity_title);

		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);
		activity_title.setText("反馈详情");

		feedinfo_listview = (MyListView) findViewById(R.id.feedinfo_listview);

		feedinfo_replaycontent = (EditText) findViewById(R.id.feedinfo_replaycontent);
		feendinfo_btn_replay = (Button) findViewById(R.id.feendinfo_btn_replay);

		feed_SwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.feed_SwipyRefreshLayout);
		feed_SwipyRefreshLayout.setFirstIndex(pageNo);
		feed_SwipyRefreshLayout.setOnRefreshListener(this);
		feendinfo_btn_replay.setOnClickListener(this);

	}

	/**
	 * 从服务器获取所有的反馈消息
	 */
	private void findAllfeed(final int pageno) {
		if (this != null) {
			AbRequestParams params = new AbRequestParams();
			// Requires the starting intent to carry extras; the feedbackId value is turned into
			// text by string concatenation.
			params.put("feedback.id", "" + getIntent().getExtras().get("feedbackId"));
			
			String url = "http://203.0.113.12/comeonlife/back/customer/queryReplys.action";
			mAbHttpUtil.post(this, url, params, new AbStringHttpResponseListener() {

                @Override
                public void onStart() {
                	try {
                		// Refresh-indicator calls are wrapped in catch-all blocks, so any
                		// exception they throw is swallowed and the request goes on.
                		feed_SwipyRefreshLayout.setRefreshing(true);
					} catch (Exception e) {
					}
                }

                @Override
                public void onFinish() {
                	try {
                		feed_SwipyRefreshLayout.setRefreshing(false);
					} catch (Exception e) {
					}
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                	if(statusCode == 600) { // 网络断开
                		try {
                			Toast.makeText(FeedbackInfoActivity.this, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
                	} else {
                		// Every failure code other than 600 gets the generic retry toast.
                		try {
                			Toast.makeText(FeedbackInfoActivity.this, "网络发生错误了,请重试", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
                	}
                }

				@Override
				public void onSuccess(int statusCode, String content) {
					if (this != null && !"".equals(content)) {
						try {
							JSONArray response;
							response = new JSONArray(content);
							// A non-empty array replaces the whole list and adapter. Each element
							// needs an int id, context, time and a boolean isUser; a missing or
							// mistyped field aborts through JSONException and leaves the list
							// view's current adapter in place.
							if (response.length() > 0) {
								datas = new ArrayList<FeedbackBean>();
								for (int i = 0; i < response.length(); i++) {
									JSONObject obj = response.getJSONObject(i);
									FeedbackBean fbean = new FeedbackBean();
									fbean.setFeedid(obj.getInt("id"));
									fbean.setFeedContent(obj.getString("context"));
									fbean.setFeedTime(obj.getString("time"));
									fbean.setIsName(obj.getBoolean("isUser"));
									datas.add(fbean);
								}
								feedAdapter = new FeedbackinfoAdapter(FeedbackInfoActivity.this,
										datas, R.layout.feedbackinfo_listview_item);
								feedinfo_listview.setAdapter(feedAdapter);
								feedAdapter.notifyDataSetChanged();
								addAnimation();
							} else {
								// An empty array shows the all-shown toast only when the index is
								// not 1 and earlier data exists. An empty reply for index 1 shows
								// nothing and keeps any list already on screen.
								if (pageno != 1 && datas != null && datas.size() != 0) {
									try {
										CustomToast ct = new CustomToast(FeedbackInfoActivity.this,
												"已显示全部", Toast.LENGTH_SHORT);
										ct.show();
										feed_SwipyRefreshLayout.setRefreshing(false);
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_title_id:
			finish();
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.feendinfo_btn_replay:
			// Blank input shows a reminder toast and nothing is sent.
			if (AbStrUtil.isEmpty(feedinfo_replaycontent.getText().toString())) {
				CustomToast ct = new CustomToast(FeedbackInfoActivity.this,
						"还没写回复内容呢", Toast.LENGTH_SHORT);
				ct.show();
			} else {
				if (this != null) {
					submitFeedback();
				}
			}
			break;
		}

	}

	/**
	 * 用户反馈
	 */
	private void submitFeedback() {
		AbRequestParams params = new AbRequestParams();
		// The reply is tied to the same feedbackId extra used by the fetch; the EditText text is
		// sent unchanged.
		params.put("reply.feedback.id", "" + getIntent().getExtras().get("feedbackId"));
		params.put("reply.context",feedinfo_replaycontent.getText().toString());
		
		String url = "http://203.0.113.12/comeonlife/back/customer/addUserReply.action";
		mAbHttpUtil.post(this, url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            	try {
            		// The progress dialog opened here is closed in onFinish through
            		// AbDialogUtil.removeDialog.
            		AbProgressDialogFragment2.showProgressDialog2(FeedbackInfoActivity.this, 0,
        					"正在提交您的回复内容...");
				} catch (Exception e) {
				}
            }

            @Override
            public void onFinish() {
            	try {
            		AbDialogUtil.removeDialog(FeedbackInfoActivity.this);
				} catch (Exception e) {
				}
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            	if(statusCode == 600) { // 网络断开
            		try {
            			Toast.makeText(FeedbackInfoActivity.this, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
            	} else {
            		try {
            			Toast.makeText(FeedbackInfoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
            	}
            }

			@Override
			public void onSuccess(int statusCode, String content) {
				if (this != null && !"".equals(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						if (obj.length() > 0) {
							// Reply codes: 4000 clears the input and reloads the thread, while
							// 4051 and 4050 each show their own toast. Any other msg, or an empty
							// object, gives the user no feedback.
							if ("4000".equals(obj.getString("msg"))) {
								try {
									CustomToast ct = new CustomToast(FeedbackInfoActivity.this,
											"提交成功", Toast.LENGTH_SHORT);
									ct.show();
									feedinfo_replaycontent.setText("");
									// 再次从服务器获得所有反馈信息数据（刷新）
									findAllfeed(pageNo);
								} catch (Exception e) {
								}
							} else {
								if ("4051".equals(obj.getString("msg"))) {
									try {
										CustomToast ct = new CustomToast(FeedbackInfoActivity.this,
												"参数不足", Toast.LENGTH_SHORT);
										ct.show();
									} catch (Exception e) {
									}
								} else {
									if ("4050".equals(obj.getString("msg"))) {

										try {
											CustomToast ct = new CustomToast(FeedbackInfoActivity.this,
													"提交失败", Toast.LENGTH_SHORT);
											ct.show();
										} catch (Exception e) {
										}
									}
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

	@Override
	public void onRefresh(int index) {
		findAllfeed(index);
		feed_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoad(int index) {
		findAllfeed(index);
		feed_SwipyRefreshLayout.setRefreshing(false);
	}

}
