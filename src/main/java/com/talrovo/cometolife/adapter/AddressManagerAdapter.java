/*
 * Binds each saved address to a list row with a check box for picking one entry, an edit button
 * and a delete button. The check box only changes the in-memory check flags and redraws the list.
 * Edit passes the row's fields to UpAddressActivity as intent extras. Delete asks for
 * confirmation, then posts the address id through the shared AbHttpUtil; on success it broadcasts
 * "addressManagerBroader" so receivers can reload, and if the deleted row was the first one it
 * calls upDefaultAddress, which posts the next entry's id as the new default and broadcasts again
 * on success.
 */
package com.talrovo.cometolife.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.UpAddressActivity;
import com.talrovo.cometolife.adapter.util.CommonAdapter;
import com.talrovo.cometolife.adapter.util.ViewHolder;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.AddressBean;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerAdapter extends CommonAdapter<AddressBean>{
	
	/**
	 * HTTP client taken from the application once per adapter and shared by the delete request and
	 * upDefaultAddress.
	 */
	private AbHttpUtil mAbHttpUtil = MyApplication.getmAbHttpUtil();
	
	public AddressManagerAdapter(Context context, List<AddressBean> datas,
			int layoutId) {
		super(context, datas, layoutId);
	}

	/**
	 * Runs each time a row is bound and recreates every listener, so each handler captures that
	 * row's holder and the bean t shown at binding time.
	 */
	@Override
	public void convert(final ViewHolder holder, final AddressBean t) {
		
		final CheckBox addressmar_rdo = holder.getView(R.id.addressmar_rdo);
		TextView addressmar_addressName = holder.getView(R.id.addressmar_addressName);
		TextView addressmar_linkMan = holder.getView(R.id.addressmar_linkMan);
		TextView addressmar_call = holder.getView(R.id.addressmar_call);
		
		Button addressmar_del = holder.getView(R.id.addressmar_del);
		Button addressmar_up = holder.getView(R.id.addressmar_up);
		TextView addressmar_default_txt = holder.getView(R.id.addressmar_default_txt);
		
		// The address line joins district, getJdName() and house number with no separator between
		// them.
		addressmar_addressName.setText(t.getDistrict()+t.getJdName()+t.getHouseNum());
		addressmar_linkMan.setText(t.getLinkMan());
		addressmar_call.setText(t.getLinkPhone());
		
		addressmar_rdo.setChecked(t.isCheck());
		
		// The default label is made INVISIBLE rather than GONE, so the row keeps the same layout
		// whether or not it is checked.
		if(t.isCheck()){
			addressmar_rdo.setChecked(true);
			addressmar_default_txt.setVisibility(View.VISIBLE);
		}else{
			addressmar_rdo.setChecked(false);
			addressmar_default_txt.setVisibility(View.INVISIBLE);
		}
		
		addressmar_rdo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clearing every flag before setting t leaves exactly one checked bean; with three
				// rows and row 2 tapped, rows 1 and 3 become false and row 2 true, then
				// notifyDataSetChanged redraws all of them.
				for (int i = 0; i < getDatas().size(); i++) {
					getDatas().get(i).setCheck(false);
				}
				t.setCheck(true);
				notifyDataSetChanged();
			}
		});
		//修改按钮
		addressmar_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UpAddressActivity.class);
				// These extra keys are what the edit screen receives; the id goes in as the bean's
				// int and the other values straight from their getters.
				intent.putExtra("addressidextra", t.getId());
				intent.putExtra("cityextra", t.getCity());
				intent.putExtra("provinceextra", t.getProvince());
				intent.putExtra("districtextra", t.getDistrict());
				intent.putExtra("streetNameextra", t.getJdName());
				intent.putExtra("buildingNameextra", t.getBuildingName());
				intent.putExtra("houseNumextra", t.getHouseNum());
				intent.putExtra("linkManextra", t.getLinkMan());
				intent.putExtra("linkPhoneextra", t.getLinkPhone());
				intent.putExtra("roadNameextra", t.getRoadName());
				intent.putExtra("roadNumextra", t.getRoadNum());
				mContext.startActivity(intent);
			}
		});
		//删除按钮
		addressmar_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Captured as a final local so the nested dialog and HTTP callbacks can still read
				// it after this click handler returns.
				final int id = t.getId();
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
				mBuilder.setTitle("提示");
				// Not cancelable, so the dialog closes only through one of its two buttons.
				mBuilder.setCancelable(false);
				mBuilder.setMessage("确定要删除此条地址吗？");
				// The negative-side button carries the confirm label and runs the delete; the
				// positive-side button carries the cancel label with a null listener, so it only
				// closes the dialog.
				mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = "http://203.0.113.12/comeonlife/back/trade/deleteAddress.action";
						AbRequestParams params = new AbRequestParams();
						params.put("addressId", ""+id);
						mAbHttpUtil.post(mContext, url, params, new AbStringHttpResponseListener(){
							@Override
							public void onStart() {			
								// Showing and removing the progress dialog sit in empty catches,
								// so an exception from a context that is no longer usable does not
								// escape the callback.
								try {
									AbProgressDialogFragment2.showProgressDialog2(mContext, 0, "正在删除...");
								} catch (Exception e) {
								}
							}
							@Override
							public void onFinish() {
								try {
									AbDialogUtil.removeDialog(mContext);
								} catch (Exception e) {
								}
							}
								//加载失败
							@Override
							public void onFailure(int statuCode, String content,Throwable error) {
								// Only status 600 shows the network message; any other failure
								// status produces no feedback.
								if(statuCode == 600){
									try {
										Toast.makeText(mContext, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}
								}								
							}
							@Override
							public void onSuccess(int statusCode, String content) {
								if(mContext == null)
									return;
								// An empty body is ignored; a non-empty body must be JSON with a
								// string "msg", or getString throws JSONException and only the
								// stack trace is printed.
								if(!"".equals(content)){
									try {
										JSONObject obj = new JSONObject(content);
										String msg = obj.getString("msg");
										if("4000".equals(msg)){
											try {
												// The broadcast lets any receiver for this action
												// reload the list; locally the adapter clears its
												// data only when exactly one address was shown.
												Intent intent = new Intent("addressManagerBroader");
												mContext.sendBroadcast(intent);
												if(getDatas().size() == 1){
													getDatas().clear();
													notifyDataSetChanged();
												}
												// Position 0 is treated as the default entry; the
												// deleted bean is still at index 0 of the local
												// list, so index 1 holds the entry that becomes the
												// new default.
												if(holder.getPosition() == 0){
													upDefaultAddress(getDatas().get(1).getId());
												}
											} catch (Exception e) {
											}
										}else if("4050".equals(msg)){
											// "4050" shows a delete-failed toast; any other msg
											// value does nothing.
											CustomToast ct = new CustomToast(mContext, "删除失败", Toast.LENGTH_SHORT);
											ct.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}							
								}
							}
						});	
					}
				});
				mBuilder.setPositiveButton("取消", null);
				mBuilder.show();
			}
		});
	}
	/**
	 * 删除默认地址时，默认第二个地址
	 */
	private void upDefaultAddress(int id){
		// Posts id as addressId to the default-address endpoint; onStart and onFinish are empty,
		// so no progress dialog is shown while it runs.
		AbRequestParams params = new AbRequestParams();
		params.put("addressId", id+"");
		String url = "http://203.0.113.12/comeonlife/back/trade/alterDefaultAddress.action";
		
		mAbHttpUtil.post(mContext, url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(statusCode == 600){
					try {
						Toast.makeText(mContext, "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}			
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				if(mContext == null)
					return;
				if(!"".equals(content)){
					try {
						JSONObject obj = new JSONObject(content);
						int len = obj.length();
						if(len >= 0){
							// Same msg handling as delete: "4000" broadcasts so listeners reload
							// with the new default, "4050" shows a modify-failed toast.
							String msg = obj.getString("msg");																				
							if("4000".equals(msg)){
								Intent intent = new Intent("addressManagerBroader");
								mContext.sendBroadcast(intent);
							}else if("4050".equals(msg)){
								CustomToast ct = new CustomToast(mContext, "修改失败", Toast.LENGTH_SHORT);
								ct.show();
							}
						}
										
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after any non-empty body has been handled, whatever its msg, and
					// removes a dialog still attached to mContext.
					try {
						AbDialogUtil.removeDialog(mContext);
					} catch (Exception e) {
					}
				}
				
			}
		});
	}
}
