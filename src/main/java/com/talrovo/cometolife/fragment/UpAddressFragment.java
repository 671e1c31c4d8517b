/*
 * Lets the user edit an existing address whose current values arrive as extras on the hosting
 * activity's intent, then posts the edited address to the server. City, district and street
 * spinners form a cascade: each list is taken from AddressDaoImp when it has rows, otherwise
 * fetched by HTTP POST, stored in a field, and bound to its spinner through a handler message.
 * Selecting a city loads its districts, and selecting a district loads its streets, both through
 * onItemSelected. While flag is false, each refill preselects the value from the extras; flag
 * turns true after the street step, so later refills keep the spinner's default selection. The
 * confirm button validates the fields in order and submits them; on the success code it broadcasts
 * and closes the activity.
 */
package com.talrovo.cometolife.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.dao.AddressDaoImp;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.GsonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the title bar, back button and confirm button, and as the
 * selection listener for all three spinners.
 */
public class UpAddressFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	private View mView;
	private LayoutInflater mInflater;
	private AbHttpUtil mAbHttpUtil;
	private Bundle mBundle;
	private AddressDaoImp dao;
	/**
	 * Sent as the province parameter in every remote city, district and street lookup.
	 */
	private String province="上海";
	/**
	 * Backing lists for the three spinners; each is replaced wholesale by the DAO or Gson result,
	 * so spinner positions index straight into the current list.
	 */
	private List<String> cities;
	private List<String> areas;
	private List<String> streets;
	//头布局
	private RelativeLayout activity_title_id;
	private Button activity_back;
	private TextView activity_title;
	//自身控件
	private boolean flag;
	/**
	 * Each spinner's adapter is built from the matching list field when the handler receives that
	 * list's message code.
	 */
	private Spinner upspinner_city;
	private Spinner upspinner_district;
	private Spinner upspinner_street;
	private EditText upedit_linkMan;
	private EditText upedit_linkPhones;
	private Button upedit_affirm;
	private EditText upedit_info;
	//handler的标记
	protected static final int FILL_SP_CITY = 0;
	/**
	 * Along with FILL_SP_CITY, these are the message codes that tell the handler which spinner to
	 * rebind.
	 */
	protected static final int FILL_SP_AREA = 1;
	protected static final int FILL_SP_STREET = 2;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the adapter work below
	 * runs there no matter where a list was loaded; messages that arrive after the fragment has
	 * left its activity do nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (getActivity() != null) {
				if (msg.what == FILL_SP_CITY) {
					// The drop-down row is inflated only when no recycled view is given, and its
					// icon is visible only on the row matching the spinner's current selection.
					upspinner_city.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner, cities) {
						@Override
						 public View getDropDownView(int position, View convertView, ViewGroup parent) {
						  if (convertView == null) {
						   convertView = LayoutInflater.from(getActivity()).inflate(R.layout.add_spinner_item, parent, false);
						  }
						     TextView label = (TextView) convertView.findViewById(R.id.label);
						     label.setText(getItem(position));
						     ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
						     
						     if ((upspinner_city.getSelectedItemPosition() == position)) {
						   icon.setVisibility(View.VISIBLE);
						  } else {
						   icon.setVisibility(View.INVISIBLE);
						  }
						  return convertView;
						 }
					});
					// During the first pass, every city is compared with the "cityextra" value.
					// For example, with cities ["A","B"] and extra "B", the selection moves to 1,
					// and that selection change reaches onItemSelected, which loads the districts
					// for "B".
					if (!flag) {
						for (int i = 0; i < cities.size(); i++) {
							if (mBundle.getString("cityextra").equals(cities.get(i))) {
								upspinner_city.setSelection(i);
							}
						}//城市
					}
				}else if (msg.what == FILL_SP_AREA) {
					if (getActivity() != null) {
						// Same row layout and selected-row icon as the city adapter, built over
						// the current areas list.
						upspinner_district.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner,areas) {
							@Override
							 public View getDropDownView(int position, View convertView, ViewGroup parent) {
							  if (convertView == null) {
							   convertView = LayoutInflater.from(getActivity()).inflate(R.layout.add_spinner_item, parent, false);
							  }
							     TextView label = (TextView) convertView.findViewById(R.id.label);
							     label.setText(getItem(position));
							     ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
							     
							     if ((upspinner_district.getSelectedItemPosition() == position)) {
							   icon.setVisibility(View.VISIBLE);
							  } else {
							   icon.setVisibility(View.INVISIBLE);
							  }
							  return convertView;
							 }
						});
						// First-pass preselection of the district named by "districtextra", which
						// in turn drives the street lookup for it.
						if (!flag) {
							for (int i = 0; i < areas.size(); i++) {
								if (mBundle.getString("districtextra").equals(areas.get(i))) {
									upspinner_district.setSelection(i);
								}
							}//区
						}
					}
				}else if (msg.what == FILL_SP_STREET) {
					if (getActivity() != null) {
						// Same drop-down handling, over the streets list.
						upspinner_street.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner,streets) {
							@Override
							 public View getDropDownView(int position, View convertView, ViewGroup parent) {
							  if (convertView == null) {
							   convertView = LayoutInflater.from(getActivity()).inflate(R.layout.add_spinner_item, parent, false);
							  }
							     TextView label = (TextView) convertView.findViewById(R.id.label);
							     label.setText(getItem(position));
							     ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
							     
							     if ((upspinner_street.getSelectedItemPosition() == position)) {
							   icon.setVisibility(View.VISIBLE);
							  } else {
							   icon.setVisibility(View.INVISIBLE);
							  }
							  return convertView;
							 }
						});
					}
					//初始化spinner
					if (!flag) {
						for (int i = 0; i < streets.size(); i++) {
							if (mBundle.getString("streetNameextra").equals(streets.get(i))) {
								upspinner_street.setSelection(i);
							}
						}//街道
						flag = true;
					}
				}
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the spinners and edit fields are looked up in
		// mView below.
		mView = inflater.inflate(R.layout.upaddress_frag_layout, null);
		mInflater = inflater;
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		dao = new AddressDaoImp(getActivity());
		// These extras supply the initial field text, the preselection targets and the address id
		// sent on save.
		mBundle = getActivity().getIntent().getExtras();
		flag = false;
		//初始化数据
		initdatas();
		//城市
		findCityByProvince();
		return mView;
	}
	//初始化数据
	private void initdatas() {
		//头布局
		activity_title_id = (RelativeLayout) getActivity().findViewById(R.id.activity_title_id);
		// These title-bar views are looked up in the activity's layout, not in this fragment's
		// view.
		activity_back = (Button) getActivity().findViewById(R.id.activity_back);
		activity_title = (TextView) getActivity().findViewById(R.id.activity_title);
		activity_title.setText("修改地址");
		activity_title_id.setOnClickListener(this);
		activity_back.setOnClickListener(this);
		upspinner_city = (Spinner) mView.findViewById(R.id.upspinner_city);
		upspinner_district = (Spinner) mView.findViewById(R.id.upspinner_district);
		upspinner_street = (Spinner) mView.findViewById(R.id.upspinner_street);
		upedit_linkMan = (EditText) mView.findViewById(R.id.upedit_linkMan);
		upedit_linkPhones = (EditText) mView.findViewById(R.id.upedit_linkPhones);
		upedit_affirm = (Button) mView.findViewById(R.id.upedit_affirm);
		upedit_info = (EditText) mView.findViewById(R.id.upedit_info);
		upedit_affirm.setOnClickListener(this);
		//设置下拉监听器
		upspinner_city.setOnItemSelectedListener(this);
		// The three spinners share one listener, and onItemSelected tells them apart by the view
		// id.
		upspinner_district.setOnItemSelectedListener(this);
		upspinner_street.setOnItemSelectedListener(this);
		//将当前信息显示到界面上
		showCurrentUp();
	}
	//截取字符串中的数字
	public String getNumbers(String content) {
        // Returns the first run of digits, or an empty string if there is none. For example, "Room
        // 12-305" gives "12".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
	//将当前信息显示到界面上
	private void showCurrentUp() {
		// Fills the editable fields from the "houseNumextra", "linkManextra" and "linkPhoneextra"
		// extras.
		upedit_info.setText(mBundle.getString("houseNumextra"));
		upedit_linkMan.setText(mBundle.getString("linkManextra"));
		upedit_linkPhones.setText(mBundle.getString("linkPhoneextra"));
	}
	
	@Override
	public void onClick(View v) {
		// Both the title bar and the back button close the hosting activity.
		switch (v.getId()) {
		case R.id.activity_title_id:	
		case R.id.activity_back:	
		//返回
			getActivity().finish();
			break;
		case R.id.upedit_affirm:
		//修改信息
			String provinces = "上海";
			String city = "";
			String districts = "";
			String streets = "";
			String infoaddress = upedit_info.getText().toString();
			String likeman = upedit_linkMan.getText().toString();
			String likemanCall = upedit_linkPhones.getText().toString();
			// A selection is read only when the list has items; otherwise the value stays empty,
			// and the checks below stop the submission.
			if (cities != null&&cities.size() > 0) {
				city = upspinner_city.getSelectedItem().toString();
			}
			if (areas != null&&areas.size() > 0) {
				districts = upspinner_district.getSelectedItem().toString();
			}
			if (this.streets != null&&this.streets.size() > 0) {
				streets = upspinner_street.getSelectedItem().toString();
			}
			
			// The checks run in order, so only the first empty or invalid field gets a toast, and
			// nothing is sent. The phone must also pass AbStrUtil.isMobileNo.
			if (AbStrUtil.isEmpty(provinces)) {
				CustomToast c = new CustomToast(getActivity(), "请选择城市", Toast.LENGTH_SHORT);
				c.show();
			}else if (AbStrUtil.isEmpty(city)) {
				CustomToast c = new CustomToast(getActivity(), "请选择区", Toast.LENGTH_SHORT);
				c.show();
			}else if (AbStrUtil.isEmpty(districts)) {
				CustomToast c = new CustomToast(getActivity(), "请选择区", Toast.LENGTH_SHORT);
				c.show();
			}else if (AbStrUtil.isEmpty(streets)) {
				CustomToast c = new CustomToast(getActivity(), "请选择街道", Toast.LENGTH_SHORT);
				c.show();
			}else if (AbStrUtil.isEmpty(infoaddress)) {
				CustomToast c = new CustomToast(getActivity(), "请填写详细地址", Toast.LENGTH_SHORT);
				c.show();
			}else if (AbStrUtil.isEmpty(likeman)) {
				CustomToast c = new CustomToast(getActivity(), "请填写联系人", Toast.LENGTH_SHORT);
				c.show();
			}else if (AbStrUtil.isEmpty(likemanCall)) {
				CustomToast c = new CustomToast(getActivity(), "请填写联系电话", Toast.LENGTH_SHORT);
				c.show();
			}else if (!AbStrUtil.isMobileNo(likemanCall)) {
				CustomToast c = new CustomToast(getActivity(), "请填写正确的联系电话", Toast.LENGTH_SHORT);
				c.show();
			}else {
				//提交修改
				addaddress(provinces,city,districts,streets,"","","",infoaddress,likeman,likemanCall);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * onClick passes empty strings for villageNames, roads and roadnumber, so buildingName and
	 * roadNum go out empty and roadName is left out.
	 */
	private void addaddress(String provinces, String city,String districts, String streets, String villageNames, String roads, String roadnumber, String infoaddress, String likeman, String likemanCall) {
		if (getActivity() != null) {
			AbRequestParams params = new AbRequestParams();
			// Bundle.getInt gives 0 when the key is absent, and the value is sent as a string.
			params.put("addressId",mBundle.getInt("addressidextra") + "");
			params.put("province", provinces);
			params.put("city", city);
			params.put("district", districts);
			params.put("streetName", streets);
			params.put("buildingName", villageNames);
			params.put("houseNum", infoaddress);
			params.put("linkMan", likeman);
			params.put("linkPhone", likemanCall);
			// Appends "路" when roads does not contain it. For example, "Zhongshan" becomes
			// "Zhongshan路", "中山路" is sent as is, and an empty value adds no roadName parameter.
			if (roads.lastIndexOf("路") == -1) {
				if (!"".equals(roads)) {
					params.put("roadName",roads + "路");
				}
			}else {
				params.put("roadName", roads);
			}
			params.put("roadNum", roadnumber);
			String url = "http://203.0.113.12/comeonlife/back/trade/updateAddress.action";
			// A progress dialog is shown on start and removed on finish. Exceptions from these
			// dialog and toast calls are caught and ignored.
			mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {
					try {
						AbProgressDialogFragment2.showProgressDialog2(getActivity(), 0, "正在修改地址...");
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
					// Only status 600 produces a toast; other failure codes show nothing.
					if (statusCode == 600) {
						try {
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					// The reply must be a JSON object with a msg field. "4000" shows a success
					// toast, sends the "addressManagerBroader" broadcast and finishes the
					// activity. "4050" shows a failure toast, and any other msg value does
					// nothing. A parse error, or a missing msg field, shows the data-error toast.
					if (getActivity() != null && !"".equals(content)) {
						try {
							JSONObject obj = new JSONObject(content);
							if ("4000".equals(obj.getString("msg"))) {
							//修改成功
								try {
									CustomToast ct = new CustomToast(getActivity(), "修改成功", Toast.LENGTH_SHORT);
									ct.show();
									Intent intent = new Intent("addressManagerBroader");
									getActivity().sendBroadcast(intent);
									getActivity().finish();
								} catch (Exception e) {
								}
							}else if ("4050".equals(obj.getString("msg"))) {
							//修改失败
								try {
									CustomToast ct = new CustomToast(getActivity(), "修改失败", Toast.LENGTH_SHORT);
									ct.show();
								} catch (Exception e) {
								}
							}
						} catch (JSONException e) {
							try {
								CustomToast ct = new CustomToast(getActivity(), "数据信息错误", Toast.LENGTH_SHORT);
								ct.show();
							} catch (Exception e2) {
							}
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// The position indexes into the same list the adapter was built from. A city selection
		// reloads districts, and a district selection reloads streets using the city currently
		// selected.
		if (parent.getId() == R.id.upspinner_city) {
			if (cities != null&&cities.size() > 0) {
				String city = cities.get(position);
				findAreaByCity(city);
			}
		}else if (parent.getId() == R.id.upspinner_district) {
			if (areas != null&&areas.size() > 0) {
				String area = areas.get(position);
				String city = "";
				if (cities != null&&cities.size() > 0) {
					city = upspinner_city.getSelectedItem().toString();
				}
				findStreetByArea(area,city);
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	//加载城市
	private void findCityByProvince() {
		// The DAO's city list is used when it has rows; otherwise the cities are requested for the
		// current province.
		if (getActivity() != null) {
			if (cities == null) {
				cities = new ArrayList<String>();
			}else {
				cities.clear();
			}
			if (dao.getLocalCity() != null && dao.getLocalCity().size() > 0) {
				this.cities = dao.getLocalCity();
				handler.sendEmptyMessage(FILL_SP_CITY);
			}else {
				AbRequestParams params = new AbRequestParams();
				params.put("province", province);
				String url = "http://203.0.113.12/comeonlife/back/trade/getCityByProvince.action";
				mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						
					}
					@Override
					public void onFinish() {
						
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						if (statusCode == 600 && getActivity() != null) {
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						if (getActivity() != null) {
							// The reply is skipped only when it is exactly {"msg":"4050"}; any
							// other body is parsed by GsonTools as a list of strings and bound to
							// the city spinner.
							if (!"{\"msg\":\"4050\"}".equals(content)) {
								cities = GsonTools.changeGsonToList(content, String.class);
								handler.sendEmptyMessage(FILL_SP_CITY);
							}
						}
					}
				});
			}
		}
	}
	//加载区
	private void findAreaByCity(String city) {
		if (getActivity() != null) {
			if (areas == null) {
				areas = new ArrayList<String>();
			}else {
				areas.clear();
			}
			// The local districts are looked up by city name alone; the remote request also sends
			// the province.
			if (dao.getLocalAddressDistrict(city) != null && dao.getLocalAddressDistrict(city).size() > 0) {
				areas = dao.getLocalAddressDistrict(city);
				handler.sendEmptyMessage(FILL_SP_AREA);
			}else {
				AbRequestParams params = new AbRequestParams();
				params.put("province", province);
				params.put("city", city);
				String url = "http://203.0.113.12/comeonlife/back/trade/getDistrictByCity.action";
				mAbHttpUtil.post(getActivity(), url, params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						if (statusCode == 600 && getActivity() != null) {
							Toast.makeText(getActivity(), "无法连接网络,请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						if (getActivity() != null) {
							// As with cities, only the exact {"msg":"4050"} body is ignored, and
							// anything else replaces areas.
							if (!"{\"msg\":\"4050\"}".equals(content)) {
								areas = GsonTools.changeGsonToList(content, String.class);
								handler.sendEmptyMessage(FILL_SP_AREA);
							}
						}
					}
				});
			}
		}
	}
	//加载街道
	private void findStreetByArea(String area,String city) {
		if (getActivity() != null) {
			if (streets == null) {
				streets = new ArrayList<String>();
			}else {
				streets.clear();
			}
			// The local streets are keyed by district name only, while the remote request also
			// sends the province and city under street.* parameter names.
			if (dao.getLocalAddressStreet(area) != null && dao.getLocalAddressStreet(area).size() > 0) {
				this.streets = dao.getLocalAddressStreet(area);
				handler.sendEmptyMessage(FILL_SP_STREET);
			}else {
				AbRequestParams parh = new AbRequestParams();
				parh.put("street.province", province);
				parh.put("street.city", city);
				parh.put("street.district", area);
				String url = "http://203.0.113.12/comeonlife/back/trade/getStreets.action";
				mAbHttpUtil.post(getActivity(), url,parh, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
					// A failed street request leaves the street spinner and the streets list as
					// they were, and shows nothing.
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						if (getActivity() != null) {
							// A successful street list triggers FILL_SP_STREET, whose handler
							// branch may end the initial preselection pass.
							if (!"{\"msg\":\"4050\"}".equals(content)) {
								streets = GsonTools.changeGsonToList(content, String.class);
								handler.sendEmptyMessage(FILL_SP_STREET);
							}
						}
					}
				});
			}
		}
	}
}
