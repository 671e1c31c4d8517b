/*
 * Reads and writes rows of a SQLite table named address, where each row holds a province, city,
 * district and street. It also reads a JSON list of cities saved under the key "address" through
 * AbSharedUtil. Each database method opens its own handle from the helper and closes it before a
 * normal return, so the methods can be called in any order. The local-cache methods all go through
 * getLocalAddressCity and parse the saved list again on each call.
 */
package com.talrovo.cometolife.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ab.util.AbSharedUtil;
import com.talrovo.cometolife.bean.City;
import com.talrovo.cometolife.bean.District;
import com.talrovo.cometolife.util.GsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDaoImp implements AddressDao {
	/**
	 * Source of every database handle used in this class.
	 */
	private AddressHelper helper;
	private Context context;

	public AddressDaoImp(Context context) {
		this.context = context;
		helper = new AddressHelper(context);
	}
	/**
	 * 查询当前省下面的所有市
	 * 
	 * @param province
	 *            省
	 * 
	 */
	@Override
	public List<String> queryAllCityByProvince(String province) throws Exception {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> datas = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select city from address where province=?",new String[] {province});
		// With no matching row this returns null rather than an empty list, so callers must test
		// for null. Each row adds its city, so a city with several streets appears several times.
		if (cursor.moveToNext()) {
			do {
				datas.add(cursor.getString(0));
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return datas;
		}
		cursor.close();
		db.close();
		return null;
	}
	/**
	 * 根据当前所选城市。查询该市的所有区
	 * 
	 * @param city
	 *            城市
	 * 
	 */
	@Override
	public List<String> queryAllAreaByCity(String city) throws Exception {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> datas = new ArrayList<String>();
		// Matches the city column and returns the district column, one entry per row, so repeated
		// districts are kept.
		Cursor cursor = db.rawQuery("select district from address where city=?", new String[] {city});
		if (cursor.moveToNext()) {
			do {
				datas.add(cursor.getString(0));
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return datas;
		}
		cursor.close();
		db.close();

		return null;
	}

	/**
	 * 根据当前所选的区，查询所有街道
	 * 
	 * @param area
	 *            区
	 */
	@Override
	public List<String> queryAllStreetByArea(String area) throws Exception {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> datas= new ArrayList<String>();
		// The area argument is compared with the district column.
		Cursor cursor = db.rawQuery("select street from address where district=?",new String[] {area});
		if (cursor.moveToNext()) {
			do {
				datas.add(cursor.getString(0));
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return datas;
		}
		cursor.close();
		db.close();
		return null;
	}
	/**
	 *往数据表中添加数据
	 */
	@Override
	public void insertAllPlace(String province, String city, String district,
			String street) throws Exception {
		// Writes one row per call and opens and closes the database each time.
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("province", province);
		values.put("city", city);
		values.put("district", district);
		values.put("street", street);
		db.insert("address", null, values);
		db.close();
	}

	public void deleteAllPlace(){
		SQLiteDatabase db=helper.getWritableDatabase();
		// A null where clause removes every row of the table.
		db.delete("address", null, null);
		db.close();
	}
	
	public List<Map<String,String>> queryAll() throws Exception{
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Map<String,String>> datas=new ArrayList<Map<String,String>>();
		// The columns below are read by position, so the keys are correct only if the table's
		// first four columns are province, city, district and street, in that order.
		Cursor cursor = db.rawQuery("select * from address",null);
		if (cursor.moveToNext()) {
			do {
				Map<String,String> data=new HashMap<String,String>();
				data.put("province",cursor.getString(0));
				data.put("city", cursor.getString(1));
				data.put("district", cursor.getString(2));
				data.put("street", cursor.getString(3));
				datas.add(data);
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return datas;
		}
		cursor.close();
		db.close();
		return null;	
	}
	
	//获得本地保存的所有城市
	public List<City> getLocalAddressCity(){
		List<City> lists=new ArrayList<City>();
		String content=AbSharedUtil.getString(context, "address");
		try {
			if(content!=null){
				JSONArray ja =new JSONArray(content);
				if(ja!=null && ja.length()>0){
					for(int i=0;i<ja.length();i++){
						JSONObject jo=ja.getJSONObject(i);
						// Each element is turned back into text and mapped to a City through
						// GsonTools.
						City city=GsonTools.changeGsonToBean(jo.toString(),City.class);
						lists.add(city);
					}
					return lists;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	/**
	 * Collects the districts of every saved city whose name equals the argument, and an empty or
	 * null name gives an empty list. If two entries share the city name, both contribute:
	 * districts [a] and [b] give [a, b].
	 */
	public List<String> getLocalAddressDistrict(String city){
		List<City> citys=getLocalAddressCity();
		List<String> districtlist=new ArrayList<String>();
		for(City cityObj:citys){
			if(!TextUtils.isEmpty(city)){
				if(city.equals(cityObj.getCity())){
					List<District> dis=cityObj.getList();
					for(District dt:dis){
						districtlist.add(dt.getDistrict());
					}
				}
			}
		}
		return districtlist;
		
	}
	/**
	 * Searches the districts of all saved cities, so a district name used under two cities returns
	 * the streets of both. An empty or null district gives an empty list.
	 */
	public List<String> getLocalAddressStreet(String district){
		List<City> citys=getLocalAddressCity();
		List<String> streetlist=new ArrayList<String>();
		for(City cityObj:citys){
			List<District> dis=cityObj.getList();
				for(District dt:dis){
					if(!TextUtils.isEmpty(district)){
						if(district.equals(dt.getDistrict())){
							List<String> streets=dt.getList();
							for(String street:streets){
								streetlist.add(street);
							}
						}
					}
				}
		}
		return streetlist;
	}
	/**
	 * Lists the saved city names in the order they were stored.
	 */
	public List<String> getLocalCity(){
		List<City> citys=getLocalAddressCity();
		List<String> cityList=new ArrayList<String>();
		for(City city:citys){
			cityList.add(city.getCity());
		}
		return cityList;
	}
	
}
