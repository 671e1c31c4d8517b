/*
 * Opens address.db at version 1 and, when the database is first created, makes one address table
 * with province, city, district and street text columns. onUpgrade does nothing, so raising the
 * version alone changes no schema.
 */
package com.talrovo.cometolife.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 地址数据库, 表address存放省、市、区、街道
 * 
 * */
public class AddressHelper extends SQLiteOpenHelper {

	public AddressHelper(Context context) {
		super(context, "address.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table address(province varchar(20), city varchar(20), district varchar(20), street varchar(40))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
