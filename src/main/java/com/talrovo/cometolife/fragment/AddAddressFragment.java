/*
 * Collects a new delivery address and posts it to a server. onCreateView wires the form and starts
 * the city lookup. Each spinner selection then feeds the next lookup: city to district, district
 * to street. Every lookup first asks AddressDaoImp for a local list and falls back to an HTTP
 * request when that list is null or empty. Results reach the spinners through the handler, which
 * builds each adapter. The confirm button validates the form, sends it to addAddress.action, and
 * on success routes back according to the host activity's intent extras.
 */
package com.talrovo.cometolife.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ab.util.AbSharedUtil;
import com.ab.util.AbStrUtil;
import com.talrovo.cometolife.R;
import com.talrovo.cometolife.activity.PlaceAnOrderActivity;
import com.talrovo.cometolife.application.MyApplication;
import com.talrovo.cometolife.dao.AddressDaoImp;
import com.talrovo.cometolife.util.AbProgressDialogFragment2;
import com.talrovo.cometolife.util.CustomToast;
import com.talrovo.cometolife.util.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the title bar, back and confirm buttons, and its own
 * selection listener for all three spinners; onClick and onItemSelected tell the sources apart by
 * view id.
 */
public class AddAddressFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private View mView;
	private LayoutInflater mInflater;
	private AbHttpUtil mAbHttpUtil;
	private SharedPreferences settings;
	private Spinner addspinner_city;
	private Spinner addspinner_district;
	private Spinner addspinner_street;
	private EditText addedit_linkMan;
	private EditText addedit_linkPhones;
	private Button addedit_affirm;
	private Button activity_back;
	private RelativeLayout activity_title_id;
	private TextView activity_title;
	private EditText addedit_info;
	/**
	 * Extras of the host activity's intent; its "broaderextra" value decides where control goes
	 * after a successful save.
	 */
	private Bundle mBundle;

	// 数据库
	private AddressDaoImp dao;
	// 区
	private List<String> areas;
	// 街道
	private List<String> streets;
	// 市
	private List<String> cities;

	// 省
	private String province = "上海";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so root layout params from the XML are not applied against
		// the container.
		mView = inflater.inflate(R.layout.addaddress_frag_layout, null);
		mInflater = inflater;
		mAbHttpUtil = MyApplication.getmAbHttpUtil();
		settings = MyApplication.getSharedPreferences();
		dao = new AddressDaoImp(getActivity());
		mBundle = getActivity().getIntent().getExtras();
		// initdatas must run first: the city lookup can answer synchronously from the local store
		// and post FILL_SP_CITY, whose handler uses addspinner_city.
		initdatas();
		findCityByProvince();
		return mView;
	}

	private void initdatas() {
		// The title bar views belong to the host activity's layout rather than this fragment's, so
		// they are looked up through getActivity().
		activity_title_id = (RelativeLayout) getActivity().findViewById(
				R.id.activity_title_id);
		activity_back = (Button) getActivity().findViewById(R.id.activity_back);
		activity_title = (TextView) getActivity().findViewById(
				R.id.activity_title);
		activity_title.setText("添加地址");
		activity_title_id.setOnClickListener(this);
		activity_back.setOnClickListener(this);
		addspinner_city = (Spinner) mView.findViewById(R.id.addspinner_city);
		addspinner_district = (Spinner) mView
				.findViewById(R.id.addspinner_district);
		addspinner_street = (Spinner) mView
				.findViewById(R.id.addspinner_street);
		addedit_linkMan = (EditText) mView.findViewById(R.id.addedit_linkMan);
		addedit_linkPhones = (EditText) mView
				.findViewById(R.id.addedit_linkPhones);
		addedit_affirm = (Button) mView.findViewById(R.id.addedit_affirm);
		addedit_info = (EditText) mView.findViewById(R.id.addedit_info);
		// Contact name and phone start from the values saved in shared preferences, or empty when
		// nothing was stored.
		addedit_linkMan.setText(settings.getString("sharuserName", ""));
		addedit_linkPhones.setText(settings.getString("sharPhone", ""));
		addedit_affirm.setOnClickListener(this);
		addspinner_city.setOnItemSelectedListener(this);
		addspinner_district.setOnItemSelectedListener(this);
		addspinner_street.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the title bar or the back button closes the whole host activity, not just this
		// fragment.
		case R.id.activity_title_id:
			getActivity().finish();
			break;
		case R.id.activity_back:
			getActivity().finish();
			break;
		case R.id.addedit_affirm:
			String province = "上海";
			String city = "";
			String district = "";
			String street = "";
			String infoaddress = addedit_info.getText().toString();
			String likeman = addedit_linkMan.getText().toString();
			String likemanCall = addedit_linkPhones.getText().toString();
			// A spinner whose adapter is empty returns null from getSelectedItem, so each value is
			// read only when its list has entries and otherwise stays empty.
			if (cities != null && cities.size() > 0) {
				city = addspinner_city.getSelectedItem().toString();
			}
			if (areas != null && areas.size() > 0) {
				district = addspinner_district.getSelectedItem().toString();
			}
			if (streets != null && streets.size() > 0) {
				street = addspinner_street.getSelectedItem().toString();
			}
			// 判断
			if (AbStrUtil.isEmpty(province)) {
				CustomToast c = new CustomToast(getActivity(), "请选择城市",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (AbStrUtil.isEmpty(city)) {
				CustomToast c = new CustomToast(getActivity(), "请选择区",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (AbStrUtil.isEmpty(district)) {
				CustomToast c = new CustomToast(getActivity(), "请选择区",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (AbStrUtil.isEmpty(street)) {
				CustomToast c = new CustomToast(getActivity(), "请选择街道",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (AbStrUtil.isEmpty(infoaddress)) {
				CustomToast c = new CustomToast(getActivity(), "请填写详细地址",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (AbStrUtil.isEmpty(likeman)) {
				CustomToast c = new CustomToast(getActivity(), "请填写联系人",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (AbStrUtil.isEmpty(likemanCall)) {
				CustomToast c = new CustomToast(getActivity(), "请填写联系电话",
						Toast.LENGTH_SHORT);
				c.show();
			} else if (!AbStrUtil.isMobileNo(likemanCall)) {
				CustomToast c = new CustomToast(getActivity(), "请填写正确的联系电话",
						Toast.LENGTH_SHORT);
				c.show();
			} else {
				if(getActivity()!=null)
				addaddress(province, city, district, street, "", "", "",
						infoaddress, likeman, likemanCall);
			}
			break;
		}
	}

	/*
	 * 添加用户地址
	 * @param province 省份
	 * @param city 城市
	 * @param district 区
	 * @param street 街道
	 * @param villageName 楼盘
	 * @param Road 路名
	 * @param mark 门牌号
	 * @param infoaddress 详细地址
	 * @param likeman 联系人
	 * @param likemanCall 联系人电话
	 */
	private void addaddress(String province, String city, String district,
			String street, String villageName, final String Road,
			final String mark, final String infoaddress, String likeman,
			String likemanCall) {
		if (getActivity() != null) {
			AbRequestParams params = new AbRequestParams();
			// The user id is sent as text; with no stored id it becomes "-1".
			params.put("userId", settings.getInt("sharid", -1) + "");
			params.put("province", province);
			params.put("city", city);
			params.put("district", district);
			params.put("streetName", street);
			params.put("buildingName", villageName);
			// The free-text detailed address travels in the houseNum field.
			params.put("houseNum", infoaddress);
			params.put("linkMan", likeman);
			params.put("linkPhone", likemanCall);
			params.put("roadName", Road);
			// The road name gets "路" appended only when it is non-empty and contains no "路"
			// anywhere (lastIndexOf is -1). For example, "中山" becomes "中山路", "中山路" is kept as is,
			// and an empty string is left empty.
			if (Road.lastIndexOf("路") == -1) {
				if (!"".equals(Road)) {
					params.put("roadName", Road + "路");
				}
			} else {
				params.put("roadName", Road);
			}
			params.put("roadNum", mark);
			String url = "http://203.0.113.12/comeonlife/back/trade/addAddress.action";
			// The listener callbacks show a progress dialog on start, remove it on finish, report
			// failures and interpret the response body.
			mAbHttpUtil.post(getActivity(), url, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onStart() {
							// Any exception from showing the dialog is discarded.
							try {
								AbProgressDialogFragment2
										.showProgressDialog2(getActivity(), 0,
												"正在添加地址...");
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
						public void onFailure(int statuCode, String arg1,
								Throwable arg2) {
							// 600: 无网络连接
							if (statuCode == 600) {
								try {
									Toast.makeText(getActivity(),
											"无法连接网络,请检查网络连接",
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onSuccess(int arg0, String content) {
							if (getActivity() != null) {
								// An empty response body is ignored, so the user gets no feedback.
								if ("".equals(content)) {

								} else {
									try {
										JSONObject obj = new JSONObject(content);
										// The body must be a JSON object with a "msg" string; only
										// "4000" takes the success path.
										if("4000".equals(obj.getString("msg"))){
											
											try {
												// A preference flag is stored before navigating.
												AbSharedUtil.putBoolean(getActivity(),
														"abShardefaddress", true);
												// Where control goes depends on "broaderextra":
												// "placeActivity" opens the order screen and closes
												// this one, and "AddManager" broadcasts
												// "addressManagerBroader" and closes. Any other
												// value leaves the screen open after saving.
												if ("placeActivity"
														.equals(mBundle
																.getString("broaderextra"))) {
													Intent intent = new Intent(
															getActivity(),
															PlaceAnOrderActivity.class);
													startActivity(intent);
													getActivity().finish();
												} else if ("AddManager"
														.equals(mBundle
																.getString("broaderextra"))) {
													Intent intent = new Intent(
															"addressManagerBroader");
													getActivity().sendBroadcast(
															intent);
													getActivity().finish();
												}
											} catch (Exception e) {
											}
										}else if("4050".equals(obj.getString("msg"))){
											try {
												CustomToast c = new CustomToast(
														getActivity(), "添加失败",
														Toast.LENGTH_SHORT);
												c.show();
											} catch (Exception e) {
											}
										}
									} catch (JSONException e) {
										try {
											CustomToast ct = new CustomToast(
													getActivity(),
													"数据信息错误",
													Toast.LENGTH_SHORT);
											ct.show();
										} catch (Exception e1) {
										}
										e.printStackTrace();
									}
								}
							}
						}
					});
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// The selection cascade works like this. Picking a city loads its districts. When the
		// handler installs the district adapter, the spinner reports its first item as selected,
		// which loads that district's streets. So changing the city refreshes both lower spinners.
		if (parent.getId() == R.id.addspinner_city) {
			if (cities != null && cities.size() > 0) {
				String city = cities.get(position);
				findAreaByCity(city);
			}
		} else if (parent.getId() == R.id.addspinner_district) {
			if (areas != null && areas.size() > 0) {
				String area = areas.get(position);
				String city = "";
				if (cities != null && cities.size() > 0) {
					// The street request also needs the city, so it is read from the city
					// spinner's current selection.
					city = addspinner_city.getSelectedItem().toString();
				}
				findStreetByArea(area, city);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// 根据省查城市
	private void findCityByProvince() {
		if (getActivity() != null) {
			// Reuses the existing list object when one exists, emptying it before the new results
			// arrive.
			if (cities == null) {
				cities = new ArrayList<String>();
			} else {
				cities.clear();
			}
			// Local data wins whenever it has at least one entry; the network is asked only when
			// it is null or empty.
			if (dao.getLocalCity() == null || dao.getLocalCity().size() <= 0) {
				AbRequestParams params = new AbRequestParams();
				params.put("province", province);
				mAbHttpUtil.post(
						getActivity(),
						"http://203.0.113.12/comeonlife/back/trade/getCityByProvince.action",
						params, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFinish() {

							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								if (statusCode == 600 && getActivity() != null) {
									Toast.makeText(getActivity(),
											"无法连接网络,请检查网络连接",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								if (getActivity() != null) {
									// Only a body exactly equal to this JSON text is skipped. Any
									// other body is parsed as a JSON array of strings, and the
									// resulting list replaces the field.
									if ("{\"msg\":\"4050\"}".equals(content)) {

									} else {
										cities = GsonTools.changeGsonToList(
												content, String.class);
										// The spinner is not touched from the callback itself; the
										// handler message does the adapter work.
										handler.sendEmptyMessage(FILL_SP_CITY);
									}
								}
							}
						});
			} else {
				cities = dao.getLocalCity();
				handler.sendEmptyMessage(FILL_SP_CITY);
			}
		}

	}

	// 根据市查区
	private void findAreaByCity(final String city) {
		if (getActivity() != null) {
			if (areas == null) {
				areas = new ArrayList<String>();
			} else {
				areas.clear();
			}
			// Districts are cached per city, so the local store is queried with the selected
			// city's name.
			if (dao.getLocalAddressDistrict(city) == null
					|| dao.getLocalAddressDistrict(city).size() <= 0) {
				AbRequestParams params = new AbRequestParams();
				params.put("province", province);
				params.put("city", city);
				mAbHttpUtil.post(
						getActivity(),
						"http://203.0.113.12/comeonlife/back/trade/getDistrictByCity.action",
						params, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFinish() {

							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								if (statusCode == 600 && getActivity() != null) {
									Toast.makeText(getActivity(),
											"无法连接网络,请检查网络连接",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								if (getActivity() != null) {
									if ("{\"msg\":\"4050\"}".equals(content)) {

									} else {
										areas = GsonTools.changeGsonToList(
												content, String.class);
										handler.sendEmptyMessage(FILL_SP_AREA);
									}
								}
							}
						});
			} else {
				// The local district list is used directly as the new data source.
				areas = dao.getLocalAddressDistrict(city);
				handler.sendEmptyMessage(FILL_SP_AREA);
			}
		}

	}

	// 根据区查询街道
	private void findStreetByArea(final String area, final String city) {
		if (getActivity() != null) {
			if (streets == null) {
				streets = new ArrayList<String>();
			} else {
				streets.clear();
			}
			// Streets are looked up locally by district name alone, while the network request
			// sends province, city and district.
			if (dao.getLocalAddressStreet(area) == null
					|| dao.getLocalAddressStreet(area).size() <= 0) {
				AbRequestParams params = new AbRequestParams();
				params.put("street.province", province);
				params.put("street.city", city);
				params.put("street.district", area);
				mAbHttpUtil.post(
						getActivity(),
						"http://203.0.113.12/comeonlife/back/trade/getStreets.action",
						params, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onFinish() {

							}

							// A failed street request is dropped silently; unlike the other
							// lookups, it shows no connectivity toast.
							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {

							}

							@Override
							public void onSuccess(int statusCode,
									String content) {
								if (getActivity() != null) {
									if ("{\"msg\":\"4050\"}".equals(content)) {

									} else {
										streets = GsonTools.changeGsonToList(
												content, String.class);
										handler.sendEmptyMessage(FILL_SP_STREET);
									}
								}
							}
						});
			} else {
				streets = dao.getLocalAddressStreet(area);
				handler.sendEmptyMessage(FILL_SP_STREET);
			}
		}

	}

	/**
	 * Message codes the handler switches on, one per spinner it can fill.
	 */
	protected static final int FILL_SP_CITY = 0;
	protected static final int FILL_SP_AREA = 1;
	protected static final int FILL_SP_STREET = 2;

	// 填充市、区、街道下拉框
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FILL_SP_CITY) {
				// Each fill wraps the current list in a new adapter, so the spinner shows whatever
				// that field refers to at this moment.
				if(getActivity()!=null)
				addspinner_city.setAdapter(new ArrayAdapter<String>(
						getActivity(), R.layout.spinner, cities) {
					@Override
					public View getDropDownView(int position,
							View convertView, ViewGroup parent) {
						// A recycled row view is reused as is; a new one is inflated only when
						// none is passed in.
						if (convertView == null) {
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.add_spinner_item, parent,
											false);
						}

						TextView label = (TextView) convertView
								.findViewById(R.id.label);
						label.setText(getItem(position));

						ImageView icon = (ImageView) convertView
								.findViewById(R.id.icon);
						// The icon is visible only on the row matching the spinner's current
						// selection; for example, with position 2 selected, only the third row
						// shows it.
						icon.setVisibility(addspinner_city
								.getSelectedItemPosition() == position ? View.VISIBLE
								: View.INVISIBLE);

						return convertView;
					}
				});
			} else if (msg.what == FILL_SP_AREA) {
				// The district fill mirrors the city fill, using the areas list and the district
				// spinner's selection for the icon.
				if(getActivity()!=null)
				addspinner_district.setAdapter(new ArrayAdapter<String>(
						getActivity(), R.layout.spinner, areas) {
					@Override
					public View getDropDownView(int position,
							View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.add_spinner_item, parent,
											false);
						}
						TextView label = (TextView) convertView
								.findViewById(R.id.label);
						label.setText(getItem(position));
						ImageView icon = (ImageView) convertView
								.findViewById(R.id.icon);
						icon.setVisibility(addspinner_district
								.getSelectedItemPosition() == position ? View.VISIBLE
								: View.INVISIBLE);
						return convertView;
					}
				});
			} else if (msg.what == FILL_SP_STREET) {
				// The street fill mirrors the others, using the streets list and the street
				// spinner's selection.
				if(getActivity()!=null)
				addspinner_street.setAdapter(new ArrayAdapter<String>(
						getActivity(), R.layout.spinner, streets) {
					@Override
					public View getDropDownView(int position,
							View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = LayoutInflater.from(getActivity())
									.inflate(R.layout.add_spinner_item, parent,
											false);
						}
						TextView label = (TextView) convertView
								.findViewById(R.id.label);
						label.setText(getItem(position));
						ImageView icon = (ImageView) convertView
								.findViewById(R.id.icon);
						icon.setVisibility(addspinner_street
								.getSelectedItemPosition() == position ? View.VISIBLE
								: View.INVISIBLE);
						return convertView;
					}
				});
			}

		};
	};
}
