/*
 * Keeps verification codes in the smscode table, keyed by phone number and purpose type.
 * selectCode returns the newest unexpired code for that pair. If none exists or the query fails,
 * it makes a new code with Common.getRandom(4), stores it with an expiry ten minutes ahead and
 * returns it.
 */
package com.jx885.coach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jx885.coach.util.Common;
import com.jx885.coach.util.UtilTime;

public class DBHelper_SmsCode {
	public static final String TABLE_NAME = "smscode";
	//注册
	public static final int TYPE_REGISTER = 1;
	//找回密码
	public static final int TYPE_FORGET = 2;
	//修改账号
	public static final int TYPE_MODIFY_ACCOUNT = 3;

	private static final String c_id = "id";
	private static final String c_number = "number";
	private static final String c_validtime = "validtime";
	private static final String c_type = "type";
	private static final String c_code = "code";
	private static final String c_remark = "remark";
	
	private Context mContext = null;
	private DBHelper dh = null;

	public DBHelper_SmsCode(Context context) {
		mContext = context;
		dh = new DBHelper(mContext, null);
	}
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		// The autoincrement id rises with each insert, which lets ORDER BY id DESC pick the newest
		// code.
		sql.append(c_id).append("  integer PRIMARY KEY autoincrement,");
		sql.append(c_number).append(" VARCHAR,");
		sql.append(c_validtime).append(" VARCHAR,");
		sql.append(c_type).append(" integer,");
		sql.append(c_code).append(" VARCHAR,");
		sql.append(c_remark).append(" VARCHAR)");
		return sql.toString();
	}
	public void open() {
		if (dh == null) {
			dh = new DBHelper(mContext, null);
		}
		dh.mSQLiteDatabase = dh.getWritableDatabase();
	}
	public void insert(String number,String validtime,int type,String code) {
		try {
			open();
			ContentValues cv = new ContentValues();
			cv.put(c_number, number);
			cv.put(c_validtime, validtime);
			cv.put(c_type, type);
			cv.put(c_code, code);
			dh.mSQLiteDatabase.insert(TABLE_NAME, null, cv);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			dh.close();
		}
	}
	/**
	 * The number is bound as a parameter, while the type and current time are written into the SQL
	 * text.
	 */
	public String selectCode(String number,int type){
		String code = "";
		try {
			open();
			String sql =  "SELECT "+c_code+" FROM "+TABLE_NAME;
			sql += " WHERE " + c_number + "=?";
			sql += " AND " + c_type + "='" + type + "'";
			// validtime is text, so this comparison is lexicographic. It matches time order only
			// if FormatDatetime6 output sorts that way.
			sql += " AND " + c_validtime + ">'" + UtilTime.FormatDatetime6(System.currentTimeMillis()) + "'";
			sql += " ORDER BY id DESC LIMIT 1";
			Log.i("info", sql);
			Cursor cur = dh.mSQLiteDatabase.rawQuery(sql, new String[]{number});
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				code = cur.getString(0);
			} else {
				// 2*60*1000*5 is 600000 ms, which is the ten-minute expiry on the new row.
				code = Common.getRandom(4);
				// code stays valid for 10 minutes
				insert(number, UtilTime.FormatDatetime6(System.currentTimeMillis()+2*60*1000*5), type, code);
			}
			cur.close();
		} catch (Exception ex) {
			code = Common.getRandom(4);
			// A failed query still produces and stores a fresh code, so the caller gets a new code
			// instead of the empty default.
			insert(number, UtilTime.FormatDatetime6(System.currentTimeMillis()+2*60*1000*5), type, code);
		} finally {
			dh.close();
		}
		return code;
	}
	/**
	 * Clears all stored codes, expired or not, while keeping the table.
	 */
	public void deleteAll() {
		try {
			open();
			String sql =  "DELETE FROM "+TABLE_NAME;
			dh.mSQLiteDatabase.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dh.close();
		}
	}
}
