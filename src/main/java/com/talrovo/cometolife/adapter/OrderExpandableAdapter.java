/*
 * Binds an expandable list of orders: each group row shows date, number and state, and each child
 * row shows a receipt whose controls depend on the group's status string. Construction starts two
 * POST requests for the user's red packets and coupons. Both append into the single redDiscounts
 * list that backs every payment spinner, and each success calls notifyDataSetChanged so visible
 * rows rebind with the new options. A pay click either opens the payment screen with the
 * discounted amount or, when the discount covers the whole total, posts a payment record itself
 * through pay, which retries on failure. The confirm-receipt button is handled by this class's own
 * onClick, which finds its order through the group position stored in the button's tag.
 */
package com.talrovo.cometolife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.PaySucceedActivity;
import com.talrovo.cometolife.activity.PaymentActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.OrderBean;
import com.talrovo.cometolife.bean.OrderGroups;
import com.talrovo.cometolife.bean.ReceiptBean;
import com.talrovo.cometolife.bean.RedDiscountBean;
import com.talrovo.cometolife.interf.OnBackListener;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

	/**
	 * 页面配置信息
	 */
	private Context mContext;
	/**
	 * Group i of mGroups pairs with child list i of mChilds; getChildrenCount returns 0 for a
	 * group that has no matching child list.
	 */
	private List<OrderGroups> mGroups;
	private List<List<OrderBean>> mChilds;
	private OnBackListener onBackListener;
	// 红包和优惠券
	private List<RedDiscountBean> redDiscounts;
	private LayoutInflater mInflater;
	private AbHttpUtil mAbHttpUtil;
	private SharedPreferences settings;
	/**
	 * Amount due last computed during binding or on spinner reselection: the receipt total minus
	 * the selected discount, floored at 0. For example, a total of 50 with a 20 discount gives 30.
	 */
	int countMoney = 0;
	// 支付记录请求的失败次数 (最多试3次), 每次点击去支付时清零
	private int payFailures;

	/**
	 * Reads the HTTP helper and preferences from MyApplication and starts both discount queries at
	 * once. Their results arrive asynchronously, so rows bound before then show no discount
	 * options until notifyDataSetChanged runs.
	 */
	public OrderExpandableAdapter(Context context, List<OrderGroups> groups,
			List<List<OrderBean>> childs, OnBackListener onBackListener) {
		mContext = context;
		this.mGroups = groups;
		this.mChilds = childs;

		mInflater = LayoutInflater.from(context);
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		this.onBackListener = onBackListener;

		redDiscounts = new ArrayList<RedDiscountBean>();
		redAll();
		DiscountAll();
	}
	// 查询红包
	private void redAll() {
		if (mContext != null) {
			AbRequestParams params = new AbRequestParams();
			// 获取用户id
			params.put("userId", settings.getInt("sharid", -1) + "");
			String url = "http://203.0.113.12/comeonlife/back/trade/queryRedpackets.action";
			
			mAbHttpUtil.post(mContext, url, params,
					new AbStringHttpResponseListener() {
						// 开始执行前
						@Override
						public void onStart() {
							
						}
						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							
							if (mContext != null) {
								if (!"".equals(content)) {
									try {
										// Expects a JSON array of objects with id, money and type.
										// A parse error on any element stops the loop, keeps the
										// entries already added and skips the refresh.
										JSONArray response = new JSONArray(content);
										if (response.length() >= 0) {
											for (int i = 0; i < response.length(); i++){
												JSONObject obj = response.getJSONObject(i);
												RedDiscountBean rdbean = new RedDiscountBean();
												rdbean.setId(obj.getInt("id"));
												rdbean.setRdmoney(obj.getInt("money"));
												rdbean.setType(obj.getString("type"));
												// Entries are only appended here, so the spinner's
												// order of red packets and coupons follows which of
												// the two responses arrives first.
												redDiscounts.add(rdbean);
											}
											// Rebinds the rows so each spinner is rebuilt over the
											// grown list and red_liner becomes visible.
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							
							
						}
					});
		}
	}
	// 查询优惠券
	private void DiscountAll() {
		if (mContext != null) {
			AbRequestParams params = new AbRequestParams();
			// 获取用户id
			params.put("user.id", settings.getInt("sharid", -1) + "");
			String url = "http://203.0.113.12/comeonlife/back/trade/queryCashcoupons.action";
			
			mAbHttpUtil.post(mContext, url, params,
					new AbStringHttpResponseListener() {
						// 开始执行前
						@Override
						public void onStart() {
							
						}
						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							
							if (mContext != null) {
								if (!"".equals(content)) {
									try {
										// Parsed the same way as the red-packet reply and added to
										// the same list, so the two kinds are told apart only by
										// their type field.
										JSONArray response = new JSONArray(content);
										if (response.length() >= 0) {
											for (int i = 0; i < response.length(); i++){
												JSONObject obj = response.getJSONObject(i);
												RedDiscountBean rdbean = new RedDiscountBean();
												rdbean.setId(obj.getInt("id"));
												rdbean.setRdmoney(obj.getInt("money"));
												rdbean.setType(obj.getString("type"));
												redDiscounts.add(rdbean);
											}
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							
							
						}
					});
		}
	}

	@Override
	public Object getChild(int groudPosition, int childPosition) {
		return this.mChilds.get(groudPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Appends to the child list at position and rebinds; that group must already have a child
	 * list.
	 */
	public void addChild(int position, OrderBean orderBean) {
		mChilds.get(position).add(orderBean);
		notifyDataSetChanged();
	}

	private OrderStateAdapter sAdapter;
	private OrderShoesAdapter ssAdapter;
	/**
	 * Overwritten with the group of every child that is bound, so it reflects only the last row
	 * drawn.
	 */
	private int groupposition;
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// 判断集合是否为空
		if (mChilds.size() > 0) {
			final ReceiptViewHolder receipt;

			// A recycled view is reused only when its tag is a ReceiptViewHolder; any other view
			// is replaced by a fresh inflation, so the holder cast cannot fail.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.order_proceed_layout, parent, false);
				receipt = new ReceiptViewHolder(convertView);
				convertView.setTag(receipt);

			} else if (convertView.getTag() instanceof ReceiptViewHolder) {

				receipt = (ReceiptViewHolder) convertView.getTag();

			} else {
				convertView = mInflater.inflate(
						R.layout.order_proceed_layout, parent, false);
				receipt = new ReceiptViewHolder(convertView);
				convertView.setTag(receipt);
			}

			groupposition = groupPosition;
			// Only the child's receipt is used: its total, message, shoe list and state list fill
			// the row.
			final ReceiptBean receiptBeans = mChilds.get(groupPosition).get(childPosition).getReceiptBeans();
			// 子项加载

			if ("\u5df2\u63d0\u4ea4".equals(mGroups.get(groupPosition).getActualStatus())) {
				receipt.order_count_name.setVisibility(View.VISIBLE);
				receipt.order_count_money.setVisibility(View.VISIBLE);
				receipt.red_sjz_ll.setVisibility(View.VISIBLE);
				receipt.order_count_btnpay.setVisibility(View.VISIBLE);
				receipt.msg_ll.setVisibility(View.VISIBLE);
				receipt.order_sjz_btn_qrsh.setVisibility(View.GONE);

				// The discount container stays hidden until at least one red packet or coupon has
				// arrived.
				if (redDiscounts == null || redDiscounts.size() == 0) {
					receipt.red_liner.setVisibility(View.GONE);
				} else {
					receipt.red_liner.setVisibility(View.VISIBLE);
				}

				
				// A new adapter over the shared redDiscounts list is built on every bind, so
				// options that arrive later appear after the next rebind.
				final ArrayAdapter arr = new ArrayAdapter(mContext,
						R.layout.spinner, redDiscounts) {
					@Override
					public View getDropDownView(final int position,
							View convertView, ViewGroup parent) {
						if (convertView == null) {
							LayoutInflater inflatert = LayoutInflater
									.from(mContext);
							convertView = inflatert.inflate(
									R.layout.spinner_item, parent, false);
						}

						final RedDiscountBean rdbean = redDiscounts.get(position);
						TextView label = (TextView) convertView.findViewById(R.id.label);
						TextView labelid = (TextView) convertView.findViewById(R.id.labelid);
						TextView labeltype = (TextView) convertView.findViewById(R.id.labeltype);
						label.setText(rdbean.getRdmoney() + "\u5143");
						labelid.setText("" + rdbean.getId());
						labeltype.setText(rdbean.getType());

						ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
						// Shows the icon only on the dropdown row that matches the spinner's
						// current selection.
						icon.setVisibility(receipt.order_count_spinnerred
								.getSelectedItemPosition() == position ? View.VISIBLE
								: View.INVISIBLE);
						return convertView;
					}
				};
				receipt.order_count_spinnerred.setAdapter(arr);

				receipt.order_count_money.setText("\uffe5" + receiptBeans.getrAtotalof() + "\u5143");
				receipt.order_sjzz_message.setText(receiptBeans.getrLamsg());
				// Uses the spinner's current position. For example, a total of 50 with a 20
				// discount gives 30, while a 60 discount gives -10, which is floored to 0.
				RedDiscountBean redDiscountBean = null;
				if (redDiscounts != null && redDiscounts.size() != 0) {
					redDiscountBean = redDiscounts.get(receipt.order_count_spinnerred
							.getSelectedItemPosition());
				}
				// 减去页面显示的优惠
				if (redDiscountBean != null) {
					countMoney = receiptBeans.getrAtotalof() - redDiscountBean.getRdmoney();
					if (countMoney < 0) {
						countMoney = 0;
					}
				} else {
					countMoney = receiptBeans.getrAtotalof();
				}
				receipt.order_count_btnpay.setOnClickListener(new View.OnClickListener() {
					// 点击事件的实现
					@Override
					public void onClick(View v) {
						if (mContext != null) {
							try {
								// Reads the selection at click time and recomputes the amount
								// locally, so the payment uses the discount currently shown.
								final RedDiscountBean bean = (RedDiscountBean) receipt.order_count_spinnerred.getSelectedItem();
								// 本订单的应付金额（减去所选优惠）
								int countMoney = bean == null ? receiptBeans.getrAtotalof() : Math.max(receiptBeans.getrAtotalof() - bean.getRdmoney(), 0);
								// Zero means the discount covers the whole total, so no payment
								// screen is needed. The record is posted directly with the
								// discount's id and type, and payFailures is reset to 0 so this
								// click gets up to three attempts.
								if(countMoney == 0) {
									// 优惠已抵消全部金额，直接提交支付记录
									payFailures = 0;
									pay(mGroups.get(groupPosition).getOrderid(),
											bean.getId(),
											"\u4f18\u60e0\u5238\u62b5\u6d88",
											countMoney,bean.getType());
								}else {
									// 跳转支付界面
									Intent intent = new Intent(mContext,
											PaymentActivity.class);
									intent.putExtra("OrderGroups", mGroups
											.get(groupPosition).getOrderid());
									intent.putExtra("pay_orderMoney", countMoney);
									intent.putExtra("RedDiscountBean", bean);
									mContext.startActivity(intent);
								}
							} catch (Exception e) {
							}
						}
					}
				});

				// spinner
				receipt.order_count_spinnerred.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 获取View,这里直接强制转换为CheckedTextView
						CheckedTextView ctv = (CheckedTextView) receipt.order_count_spinnerred.getSelectedView();// 获取被选中的值
						RedDiscountBean bean = (RedDiscountBean) parent.getAdapter().getItem(position);
						ctv.setText("" + bean.getRdmoney());
						// 计算页面数据
						RedDiscountBean redDiscountBean = null;
						if (redDiscounts != null && redDiscounts.size() != 0) {
							redDiscountBean = redDiscounts.get(receipt.order_count_spinnerred
									.getSelectedItemPosition());
						}
						// 减去页面显示的优惠
						if (redDiscountBean != null) {
							countMoney = receiptBeans.getrAtotalof() - redDiscountBean.getRdmoney();
							if (countMoney < 0) {
								countMoney = 0;
							}
						} else {
							countMoney = receiptBeans.getrAtotalof();
						}

					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
			} else if ("\u5df2\u9001\u8fbe".equals(mGroups.get(groupPosition).getActualStatus())) { // 在待收货状态中
				receipt.order_count_name.setVisibility(View.VISIBLE);
				receipt.red_sjz_ll.setVisibility(View.GONE);
				receipt.order_count_btnpay.setVisibility(View.GONE);
				receipt.order_count_money.setVisibility(View.VISIBLE);
				receipt.order_sjz_btn_qrsh.setVisibility(View.VISIBLE);
				receipt.msg_ll.setVisibility(View.VISIBLE);
				// The adapter itself handles this click. The Integer tag carries the group
				// position that onClick uses to look up the order id.
				receipt.order_sjz_btn_qrsh.setOnClickListener(this);
				receipt.order_sjz_btn_qrsh.setTag(groupPosition);
				receipt.order_count_money.setText("\uffe5" + receiptBeans.getrAtotalof() + "\u5143");
				receipt.order_sjzz_message.setText(receiptBeans.getrLamsg());
			} else {
				// 其他状态隐藏金额和操作按钮
				receipt.order_count_name.setVisibility(View.GONE);
				receipt.order_count_money.setVisibility(View.GONE);
				receipt.red_sjz_ll.setVisibility(View.GONE);
				receipt.order_count_btnpay.setVisibility(View.GONE);
				receipt.order_sjz_btn_qrsh.setVisibility(View.GONE);
				receipt.msg_ll.setVisibility(View.GONE);
			}
			//鞋数
			ssAdapter = new OrderShoesAdapter(mContext,receiptBeans.getShoes(), R.layout.order_progress_layout);
			receipt.order_sjzz_shoes_listview.setAdapter(ssAdapter);
			sAdapter = new OrderStateAdapter(mContext, receiptBeans.getmDatas(), R.layout.order_listview_item);
			receipt.order_sjzz_listview.setAdapter(sAdapter);
		}
		// When mChilds is empty, convertView is returned unchanged.
		return convertView;

	}
	/**
	 * 布局
	 */
	class ReceiptViewHolder {
		private TextView order_sjzz_message,order_count_name,order_count_money;
		private Spinner order_count_spinnerred;
		private Button order_count_btnpay;
		private MyListView order_sjzz_listview,order_sjzz_shoes_listview;
		private Button order_sjz_btn_qrsh;
		private LinearLayout red_sjz_ll,msg_ll;
		private LinearLayout red_liner;
		
		public ReceiptViewHolder(View mView) {
			
			order_sjzz_message = (TextView) mView.findViewById(R.id.order_sjzz_message);
			order_count_spinnerred = (Spinner) mView.findViewById(R.id.order_count_spinnerred);
			order_count_btnpay = (Button) mView.findViewById(R.id.order_count_btnpay);
			order_sjzz_listview = (MyListView) mView.findViewById(R.id.order_sjzz_listview);
			order_count_money = (TextView) mView.findViewById(R.id.order_count_money);
			order_sjzz_shoes_listview = (MyListView) mView.findViewById(R.id.order_sjzz_shoes_listview);
			order_sjz_btn_qrsh = (Button) mView.findViewById(R.id.order_sjz_btn_qrsh);
			red_sjz_ll = (LinearLayout) mView.findViewById(R.id.red_sjz_ll);
			order_count_name = (TextView) mView.findViewById(R.id.order_count_name);
			msg_ll = (LinearLayout) mView.findViewById(R.id.msg_ll);
			red_liner = (LinearLayout) mView.findViewById(R.id.red_liner);
		}
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a group whose child list has not been added yet.
		return this.mChilds.size() > groupPosition ? this.mChilds.get(
				groupPosition).size() : 0;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return this.mGroups.get(groupPosition);
	}
	@Override
	public int getGroupCount() {
		return mGroups.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent. A recycled view is assumed to carry the GroupViewHolder
			// tag set here.
			convertView = mInflater.inflate(R.layout.expandablelist_parent, null);
			viewHolder = new GroupViewHolder();
			viewHolder.order_date = (TextView) convertView.findViewById(R.id.order_date);
			viewHolder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			viewHolder.order_state = (TextView) convertView.findViewById(R.id.order_state);
			viewHolder.order_arrow = (ImageView) convertView.findViewById(R.id.order_arrow);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		// An empty group list leaves any text already in the recycled row in place.
		if(mGroups == null || mGroups.size() <= 0){
		}else{
			OrderGroups orderg = mGroups.get(groupPosition);
			viewHolder.order_date.setText(orderg.getOrderdate());
			viewHolder.order_number.setText(orderg.getOrderNum());
			viewHolder.order_state.setText(orderg.getOrderstate());
			// The arrow drawable follows the expansion state of the group.
			if(isExpanded){
				viewHolder.order_arrow.setImageResource(R.drawable.ic_button_on);
			}else{
				viewHolder.order_arrow.setImageResource(R.drawable.ic_button_on1);
			}
		}
		return convertView;
	}
	class GroupViewHolder {
		private TextView order_date,order_number,order_state;
		private ImageView order_arrow;
	}
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay stable across data changes.
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public void onClick(View view) {
		// Only the confirm-receipt button is routed here, through setOnClickListener(this) in
		// getChildView.
		switch (view.getId()) {
		case R.id.order_sjz_btn_qrsh:
			if(mContext != null){
				// 请求参数
				AbRequestParams params = new AbRequestParams();
				// The Integer tag set while binding the second status layout maps the button back
				// to its group's order id.
				params.put("order.id", ""+mGroups.get((Integer) view.getTag()).getOrderid());
				try {
					// 提示框
					AbProgressDialogFragment2.showProgressDialog2(mContext, 0, "\u786e\u8ba4\u6536\u8d27\u4e2d...");
				} catch (Exception e) {
				}
				String url = "http://203.0.113.12/comeonlife/back/trade/doneOrder.action";
				
				mAbHttpUtil.post(mContext, url, params,
						new AbStringHttpResponseListener() {
							// 开始执行前
							@Override
							public void onStart() {
								
							}

							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								if (mContext != null) {
									if (!"".equals(content)) {
										try {
											JSONObject obj = new JSONObject(content);
											if (obj.length() >= 0) {
												// The server's msg field carries the result. 4000
												// shows a toast and calls onBackListener.back so the
												// owner can react; 4050 shows a failure toast; any
												// other code is ignored.
												if("4000".equals(obj.getString("msg"))){
													 // 成功返回
													try {
														CustomToast ct = new CustomToast(mContext, "\u786e\u8ba4\u6536\u8d27\u6210\u529f", Toast.LENGTH_SHORT);
														ct.show();
														onBackListener.back();
													} catch (Exception e) {
													}
												}else if("4050".equals(obj.getString("msg"))){
													try {
														CustomToast ct = new CustomToast(mContext, "\u786e\u8ba4\u6536\u8d27\u5931\u8d25", Toast.LENGTH_SHORT);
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
							}

							// 失败，调用
							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								// Only status 600 produces a toast; other failures are silent
								// apart from the dialog removal in onFinish.
								if (statusCode == 600) {
									try {
										Toast.makeText(mContext,"\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5",Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}
								}
							}

							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								// Runs after either success or failure and closes the progress
								// dialog opened before the request.
								try {
									// 移除提示框
									AbDialogUtil.removeDialog(mContext);
								} catch (Exception e) {
								}
							
							}
						});
			}
		break;

		default:
			break;
		}
		
	}
	/**
	 * 支付
	 * 
	 * @param orderid
	 * @param paywayid
	 * @param payWay
	 * @param orderMoney
	 * @param paywayType
	 */
	private void pay(final int orderid, final int paywayid, final String payWay,
			final int orderMoney,final String paywayType) {
		// Posts a payment record made of the order id, the discount id as useId, the payment-way
		// text, the amount and the discount type as useType.
		if (mContext != null) {
			// 请求参数
			AbRequestParams params = new AbRequestParams();
			params.put("payRecord.orders.id", orderid + "");
			params.put("useId", paywayid + "");
			params.put("payRecord.payWay", payWay);
			params.put("payRecord.money", orderMoney + "");
			params.put("useType", paywayType);
			// 添加支付记录的请求地址
			String url = "http://203.0.113.12/comeonlife/back/trade/addPayRecord.action";

			mAbHttpUtil.post(mContext, url, params,
					new AbStringHttpResponseListener() {
						// 开始执行前
						@Override
						public void onStart() {
							// The progress dialog opens when the request starts and closes in
							// onFinish, once for each attempt.
							try {
								// 提示框
								AbProgressDialogFragment2.showProgressDialog2(mContext,
										0, "\u6b63\u5728\u652f\u4ed8...");
							} catch (Exception e) {
							}
						}

						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							if (mContext != null) {
								if (!"".equals(content)) {
									try {
										JSONObject obj = new JSONObject(content);
										if (obj.length() >= 0) {
											// 4000 opens the pay-success screen, 4050 shows a
											// failure toast, and any other code does nothing.
											if("4000".equals(obj.getString("msg"))){
												 // 成功返回
												// 跳转支付成功界面
												try {
													Intent intent = new Intent(mContext,
															PaySucceedActivity.class);
													mContext.startActivity(intent);
												} catch (Exception e) {
												}
											}else if("4050".equals(obj.getString("msg"))){
												try {
													CustomToast ct = new CustomToast(mContext, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT);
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
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							try {
								// Failures are counted in the shared payFailures field. Starting
								// from 0, failures 1 and 2 each start a new request and the third
								// stops, so at most three requests go out per click. The
								// status-600 toast still shows on every failed attempt, including
								// those that are retried.
								if (++payFailures < 3) {
									pay(orderid, paywayid, payWay, orderMoney, paywayType);
								}
									if (statusCode == 600) {
										Toast.makeText(mContext,"\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5",Toast.LENGTH_SHORT).show();
									}
							} catch (Exception e) {
							}
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							// Closes the dialog that onStart opened for this attempt.
							try {
								// 移除提示框
								AbDialogUtil.removeDialog(mContext);
							} catch (Exception e) {
							}
							
						}
					});
		}
	}
}
