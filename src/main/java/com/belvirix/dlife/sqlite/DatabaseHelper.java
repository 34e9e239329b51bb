/*
 * Creates the local SQLite file dlife.db at schema version 1 with a single shoppingcar table.
 * SQLiteOpenHelper runs onCreate only when that database does not exist yet.
 */
package com.belvirix.dlife.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 购物车数据库,列名与GoodsSQL的字段名一致
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "dlife.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID is filled automatically; price is REAL, ischeck and number are INTEGER, and the rest
		// are TEXT.
		db.execSQL("create table shoppingcar(_ID INTEGER PRIMARY KEY AUTOINCREMENT, commodityid TEXT, imagefull TEXT, price REAL, ischeck INTEGER, userid TEXT, name TEXT, number INTEGER, properyStr TEXT, shopid TEXT, shopname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
