/*
 * Opens and versions the app's local database jx885.db, now at version 2. A fresh install creates
 * the school and smscode tables, while an upgrade from version 1 adds only the smscode table.
 */
package com.jx885.coach.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private final String TAG = DBHelper.class.getSimpleName();

	public static final String DB_NAME = "jx885.db";
	public static final int DB_VERSION = 2;

	protected Context mContext = null;

	/**
	 * The table helpers set this public handle through getWritableDatabase before each query.
	 */
	public SQLiteDatabase mSQLiteDatabase = null;

	public DBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBHelper_School.CREATE_TABLE());
		db.execSQL(DBHelper_SmsCode.CREATE_TABLE());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "数据库版本更新：oldVersion=" + oldVersion + ",newVersion="
				+ newVersion);
		// Only an upgrade from version 1 runs this. Because the statement uses IF NOT EXISTS, it
		// is harmless if the table is already there.
		if(oldVersion==1){
			db.execSQL(DBHelper_SmsCode.CREATE_TABLE());
		}
	}

}
