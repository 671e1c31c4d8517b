/*
 * Shows the signed-in user's addresses in a pull-to-refresh list, opens AddAddressActivity to add
 * one, and sets a tapped address as the default on the server. onCreateView binds the views
 * through initDatas and loads page 1 with findAllAddress. The refresh layout's onRefresh and
 * onLoad call the same loader with the index the layout supplies. A receiver registered in
 * onCreateView and unregistered in onDestroy reloads page 1 when an "addressManagerBroader"
 * broadcast arrives. Leaving through the title bar, or a successful default change in "typePlace"
 * mode, finishes the activity and broadcasts "placeBroadercast".
 */
package com.talrovo.cometolife.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbSharedUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.AddAddressActivity;
import com.talrovo.cometolife.adapter.AddressManagerAdapter;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.bean.AddressBean;
import com.talrovo.cometolife.refresh.SwipyRefreshLayout;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagerFragment extends Fragment implements View.OnClickListener ,SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	private View mView;
	private Button addmarimg_add;
	private MyListView addmarlist_listview;
	private LayoutInflater mInflater;
	private AddressManagerAdapter addressAdapter;
	/**
	 * Backs the adapter. A page-1 load replaces it with a new list, and later pages append to it,
	 * so it holds every page fetched since the last reset.
	 */
	private List<AddressBean> addressdatas;
	private AbHttpUtil mAbHttpUtil;
	private static final int MSG = 1;
	private static final int MSG2 = 2;
	private Thread mThread;
	private int pro;
	private SwipyRefreshLayout Addmain_SwipyRefreshLayout;
	private LinearLayout addmarimg_linearLayout1;
	private RelativeLayout activity_title_id;
	private Button activity_back;
	private TextView activity_title;
	private Bundle mBundle;
	/**
	 * Set to 1 in onCreateView and never changed, so the receiver and the retry dialog always
	 * reload the first page.
	 */
	private Integer PageNo; // 起始页数
	private LinearLayout my_address_ll;
	private SharedPreferences settings;
	/**
	 * Kept so that onDestroy unregisters the same instance that onCreateView registered.
	 */
	private AddressManagerBroadercast managerBroadercast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.addressmar_frag_layout, null);
		mInflater = inflater;
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		// Extras of the host activity. initDatas and upDefaultAddress read "typeAddress" from
		// them, so the activity must be started with extras.
		mBundle = getActivity().getIntent().getExtras();
		
		//注册广播接收器
		getActivity().registerReceiver(
				managerBroadercast = new AddressManagerBroadercast(),
				 new IntentFilter("addressManagerBroader"));
		
		// Must be set before initDatas, which passes it to setFirstIndex; unboxing a null Integer
		// there would throw.
		PageNo = 1;
		initDatas();
		findAllAddress(PageNo);
		return mView;
	}
	
	//初始化视图
	private void initDatas() {
		
		// The title bar views are looked up in the activity's layout, not in mView, so that layout
		// must contain them.
		activity_title_id = (RelativeLayout) getActivity().findViewById(R.id.activity_title_id);
		activity_back = (Button) getActivity().findViewById(R.id.activity_back);
		activity_title = (TextView) getActivity().findViewById(R.id.activity_title);
		activity_back.setOnClickListener(this);
		activity_title_id.setOnClickListener(this);

		// "typePlace" gets the change-address title. "typePersonal", any other value or a missing
		// value gets the address-management title.
		if("typePlace".equals(mBundle.getString("typeAddress"))){
			activity_title.setText("更换地址");
		}else if("typePersonal".equals(mBundle.getString("typeAddress"))){
			activity_title.setText("地址管理");
		}else{
			activity_title.setText("地址管理");
		}
		
		addmarlist_listview = (MyListView) mView.findViewById(R.id.addmarlist_listview);
		addmarimg_add = (Button) mView.findViewById(R.id.addmarimg_adds);
		my_address_ll = (LinearLayout) mView.findViewById(R.id.my_address_ll);
		Addmain_SwipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.Addmain_SwipyRefreshLayout);
		addmarimg_linearLayout1 = (LinearLayout) mView.findViewById(R.id.addmarimg_linearLayout1);
		
		addmarlist_listview.setOnItemClickListener(this);
		addmarimg_add.setOnClickListener(this);
		addmarimg_linearLayout1.setOnClickListener(this);
		
		// Gives the refresh layout its starting page; onRefresh and onLoad then receive the index
		// it tracks.
		Addmain_SwipyRefreshLayout.setFirstIndex(PageNo);
		Addmain_SwipyRefreshLayout.setOnRefreshListener(this);
	}
	
	// 添加控件动画
	private void addAnimation() {
		// 为listView设置动画
		LayoutAnimationController lac = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.base_slide_right_in));
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);// 表示从上到下启用动画
		addmarlist_listview.setLayoutAnimation(lac);
	}
	

	//查找所有地址, 对ListView赋值
	private void findAllAddress(int index) {
		// No request is sent while the fragment is detached, because the request and its callbacks
		// need the activity.
		if(getActivity()!=null){
			AbRequestParams params = new AbRequestParams();
			// The user id comes from the "sharid" preference; -1 is sent when none is stored.
			params.put("userId", settings.getInt("sharid",-1) + "");
			params.put("pageNo", index + "");
			String url = "http://203.0.113.12/comeonlife/back/trade/getAddressList.action";//接口地址
			
			mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					try{
						// The spinner calls in onStart and onFinish are wrapped so that any
						// exception they throw is ignored.
						Addmain_SwipyRefreshLayout.setRefreshing(true);
					}catch(Exception e){
					}
				}
				@Override
				public void onFinish() {
					try{
						Addmain_SwipyRefreshLayout.setRefreshing(false);
					}catch(Exception e){
					}
				}
				@Override
				public void onFailure(int statuCode, String message, Throwable throwable) {
					try{
						// Status 600 shows a toast and 601 opens errorDialog, which offers a
						// reload of page 1. Any other failure code is ignored.
						if(statuCode == 600){
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						}
						else if(statuCode==601)
						{
							errorDialog();
						}
					}catch(Exception e){
					}
					
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					if(getActivity()!=null){
						// The body is trimmed first, so " [..." still takes the array branch and "
						// {..." takes the return-code branch.
						if(!content.trim().startsWith("{")){// 数组为地址数据, 对象为返回码
							try {
								JSONArray response = new JSONArray(content);
							   if(response.length()>0){
							    // Page 1, or a missing list, starts a new list; a later page
							    // appends. For example, 3 items from page 1 plus 2 from page 2
							    // leave 5.
							    if(index==1||addressdatas==null){
							     addressdatas = new ArrayList<AddressBean>();
							    }
							    for (int i = 0; i < response.length(); i++) {
							     JSONObject obj = response.getJSONObject(i);
							     AddressBean addressBean = new AddressBean();
							     addressBean.setId(obj.getInt("id"));
							     addressBean.setProvince(obj.getString("province"));
							     addressBean.setCity(obj.getString("city"));
							     addressBean.setDistrict(obj.getString("district"));
							     
							     //道路名称+道路号+楼栋名+房间号
							     addressBean.setDetailInfo(obj.getString("roadName")+obj.getString("roadNum")+obj.getString("buildingName")+obj.getString("houseNum"));
							     addressBean.setBuildingName(obj.getString("buildingName"));
							     addressBean.setRoadName(obj.getString("roadName"));
							     addressBean.setRoadNum(obj.getString("roadNum"));
							     addressBean.setHouseNum(obj.getString("houseNum"));
							     addressBean.setLinkMan(obj.getString("linkMan"));
							     addressBean.setLinkPhone(obj.getString("linkPhone"));
							     addressBean.setCheck(obj.getBoolean("isDefault"));
							     JSONObject jdobj = obj.getJSONObject("street");
							     addressBean.setJdName(jdobj.getString("name"));
							     addressdatas.add(addressBean);
							     // Runs after every add, so entry 0 ends up checked whatever its
							     // isDefault value; the other entries keep their own flag.
							     if(addressdatas.size()>0){
								      addressdatas.get(0).setCheck(true);
								     }
							     
						      // The adapter is rebuilt only when it is absent or bound to a
						      // different list object, which happens after a page-1 reset. Appends
						      // to the same list only notify it.
						      if(addressAdapter==null||addressAdapter.getDatas()!=addressdatas){
						      addressAdapter=new AddressManagerAdapter(getActivity(), addressdatas, 
						        R.layout.addressmar_listview_item);
						      addmarlist_listview.setAdapter(addressAdapter);
						      addAnimation();
						      }
						      addressAdapter.notifyDataSetChanged();
						     }
						    }else{
						     
						     // An empty page 1 stores false under "abShardefaddress". An empty
						     // later page shows the all-shown toast only if addresses are already
						     // listed.
						     if(index ==1){
						      AbSharedUtil.putBoolean(getActivity(), "abShardefaddress", false);
						     } else{
						      if(addressdatas==null||addressdatas.size()==0){
						      } else{
						       try{
						        CustomToast ct = new CustomToast(getActivity(), "已显示全部", Toast.LENGTH_SHORT);
						        ct.show();
						        Addmain_SwipyRefreshLayout.setRefreshing(false);
						       }catch(Exception e){
						       }
						       
					       }
						     }
						    }
							   } catch (JSONException e) {
							    e.printStackTrace();
							   }
						}else{
							try{
								// A msg of "4050" shows the default-address query failure toast;
								// other msg values, or an unparsable object, are silently ignored.
								JSONObject main = new JSONObject(content);
								String msg = main.getString("msg");//返回码
								if("4050".equals(msg)){
									CustomToast c = new CustomToast(getActivity(), "查询默认地址失败", Toast.LENGTH_SHORT);
									c.show();
								}
								
							}catch(Exception e){
							}
						}
					}

					// Runs on every success callback, even when the activity is gone or parsing
					// failed.
					AbDialogUtil.removeDialog(getActivity());
				}
			});
		}

	}
	
	@Override
	public void onClick(View v) {
		// Both title-bar targets finish the activity and broadcast "placeBroadercast". Both add
		// targets open AddAddressActivity with the same "broaderextra" value.
		switch (v.getId()) {
		// 右上角标题点击返回键
		case R.id.activity_title_id:
			getActivity().finish();
			
			//发送广播通知更新
			Intent intent = new Intent("placeBroadercast");
			getActivity().sendBroadcast(intent);
			break;
		case R.id.activity_back:
			getActivity().finish();
			
			//发送广播通知更新
			Intent intent2 = new Intent("placeBroadercast");
			getActivity().sendBroadcast(intent2);
			break;
		// 新建地址
		case R.id.addmarimg_linearLayout1:
			Intent intentAddAddress2 = new Intent(getActivity(),AddAddressActivity.class);  
			intentAddAddress2.putExtra("broaderextra", "AddManager");
			getActivity().startActivity(intentAddAddress2); 
			break;
		case R.id.addmarimg_adds:
			Intent intentAddAddress= new Intent(getActivity(),AddAddressActivity.class);  
			intentAddAddress.putExtra("broaderextra", "AddManager");
			getActivity().startActivity(intentAddAddress);
			break;
		}
	}
	
	//设置默认地址
	private void upDefaultAddress(int id) {
		// Posts the tapped address id. The progress dialog opened in onStart is removed in
		// onFinish, and again after a non-empty success body.
		if(getActivity()!=null){
			AbRequestParams params = new AbRequestParams();
			params.put("addressId", id + "");
			String url = "http://203.0.113.12/comeonlife/back/trade/alterDefaultAddress.action";//接口地址

			mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					try{
						AbProgressDialogFragment2.showProgressDialog2(
								getActivity(), 0, "正在为您修改默认地址...");
					}catch(Exception e){
					}
					
				}
				@Override
				public void onFinish() {
					try{
						AbDialogUtil.removeDialog(getActivity());
					}catch(Exception e){
					}
					
				}
				@Override
				public void onFailure(int statuCode, String message, Throwable throwable) {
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
						// An empty body is ignored. Otherwise the "msg" field of the JSON object
						// decides the outcome.
						if("".equals(content)){
						}else{
							try {
								JSONObject obj = new JSONObject(content);
								// "4000" finishes and broadcasts only in "typePlace" mode. In
								// other modes the screen stays open, and the checked state set in
								// onItemClick remains.
								if("4000".equals(obj.getString("msg"))){
									
									if("typePlace".equals(mBundle.getString("typeAddress"))){
										getActivity().finish();
										
										//发送广播通知更新
										Intent intent = new Intent("placeBroadercast");
										getActivity().sendBroadcast(intent);
									}
									
								}else if("4050".equals(obj.getString("msg"))){
									CustomToast ct = new CustomToast(getActivity(), "修成失败", Toast.LENGTH_SHORT);
									ct.show();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try{
								AbDialogUtil.removeDialog(getActivity());
							}catch(Exception e){
							}
							 
						}  
					 }
					
				}
			});
		}

	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must stay paired with the registration in onCreateView, since unregisterReceiver throws
		// for a receiver that is not registered.
		getActivity().unregisterReceiver(managerBroadercast);
	}

	//自定义广播接收器
	class AddressManagerBroadercast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the layout's starting page to 1 before reloading, so later paging starts
			// again from page 1.
			Addmain_SwipyRefreshLayout.setFirstIndex(PageNo);
			findAllAddress(PageNo);
		}
		
	}
	

	@Override
	public void onRefresh(int index) {
		// The spinner is cleared as soon as the request is queued; the request's onStart and
		// onFinish then drive it.
		findAllAddress(index);
		Addmain_SwipyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoad(int index) {
		findAllAddress(index);
		Addmain_SwipyRefreshLayout.setRefreshing(false);
	}
	/**
	 * The dialog cannot be dismissed by touching outside it. "取消" only closes it, and "重新加载"
	 * reruns findAllAddress with PageNo, which reloads page 1.
	 */
	private void errorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("网络发生错误了,请重试");
		builder.setCancelable(false);
		builder.setPositiveButton("取消", null);
		builder.setIcon(R.drawable.ic_smalllogo);
		builder.setNegativeButton("重新加载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				findAllAddress(PageNo);
			}
		});
		builder.show();
	}
	/**
	 * The checked flags are changed and the list redrawn before the server call, so the list shows
	 * the new default even if the request then fails. Any exception in this method is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		try{
			if((addressdatas.size()!=0&&addressdatas!=null)){
				 for(int i=0;i<addressAdapter.getDatas().size();i++){
				    addressAdapter.getDatas().get(i).setCheck(false);
				   }
				   addressAdapter.getDatas().get(position).setCheck(true);
				   addressAdapter.notifyDataSetChanged();
				   // The position indexes the adapter's list, which is the same list as
				   // addressdatas after any load.
				   int id = addressAdapter.getDatas().get(position).getId();
				   upDefaultAddress(id);
				  } else{
				   CustomToast ct = new CustomToast(getActivity(), "当前没有地址可选择", Toast.LENGTH_SHORT);
				   ct.show(); 
				  }
		}catch(Exception e){
		}
	}
	
}
