/*
 * Reads and writes rows of the shoppingcar table through a DatabaseHelper. Single rows are
 * addressed by _ID, and duplicates are detected by commodityid plus userid. Write methods open a
 * database and close it when done, while getData hands back an open Cursor that the caller must
 * close.
 */
package com.belvirix.dlife.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.dlife.bean.GoodsSQL;

/**
 * 服务类
 */
public class DatabaseService {

	private DatabaseHelper databaseHelper;

	public DatabaseService(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public boolean insert(GoodsSQL goods) {
		boolean isInserted = false;
		// A row is inserted only when none exists for the same commodityid and userid, so adding a
		// product the user already has returns false and leaves the existing row and its number
		// unchanged.
		if(!isExist(goods.commodityid, goods.userid)) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// The column list and the Object array are matched by position, so both must change
			// together.
			db.execSQL("insert into shoppingcar(commodityid,imagefull,price,ischeck,userid,name,number,properyStr,shopid,shopname) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { goods.commodityid, goods.imagefull, goods.price , goods.ischeck, goods.userid, goods.name, goods.number, goods.properyStr, goods.shopid, goods.shopname});     
			db.close();
			isInserted = true;
		}
		return isInserted;
	}

	public void delete(Integer id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from shoppingcar where _ID=?", new Object[] { id });
		db.close();
	}

	public Cursor getData(String userid) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		return db.rawQuery("select * from shoppingcar where userid = ?", new String[]{userid});
	}
	
	/**
	 * Rows are addressed by the _ID primary key, not by commodityid, so callers pass the id read
	 * from the cursor.
	 */
	public void setCheck(int isCheck, int id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.execSQL("update shoppingcar set ischeck=? where _ID=?", new Object[] { isCheck, id });
		db.close();
	}
	
	public void setNumber(int number, int id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		db.execSQL("update shoppingcar set number=? where _ID=?", new Object[] { number, id });
		db.close();
	}
	
	public boolean isExist(String id, String userid){
		boolean isOK = false;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _ID from shoppingcar where commodityid = ? and userid = ?", new String[]{id, userid});
		// Existence is decided only by whether the query returns at least one row; the _ID value
		// itself is never read.
		if(cursor.moveToFirst()) isOK = true;
		cursor.close();
		db.close();
		return isOK;
	}
}
