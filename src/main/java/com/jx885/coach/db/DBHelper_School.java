/*
 * Keeps a list of schools in the school table of jx885.db. Each public method calls open() for a
 * writable handle, does one job and closes the helper in finally, so no connection stays open
 * between calls. Each name is stored with a pinyin key made by PinYin.converterfirstStr and
 * upper-cased, and selectAll sorts by that key. Failures are printed and swallowed, giving no
 * effect, an empty list or an empty name.
 */
package com.jx885.coach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jx885.coach.bean.BeanSchool;
import com.jx885.coach.util.PinYin;

import java.util.ArrayList;

public class DBHelper_School {
	public static final String TABLE_NAME = "school";

	private static final String c_id = "id";
	private static final String c_name = "name";
	private static final String c_pinyin = "pinyin";
	private static final String c_lat = "lat";
	private static final String c_lng = "lng";
	private static final String c_remark = "remark";

	private Context mContext = null;
	private DBHelper dh = null;

	public DBHelper_School(Context context) {
		mContext = context;
		dh = new DBHelper(mContext, null);
	}
	/**
	 * Every column is VARCHAR and there is no key, so inserting the same school twice adds two
	 * rows. The shown inserts fill only id, name and pinyin.
	 */
	public static String CREATE_TABLE(){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sql.append(c_id).append(" VARCHAR,");
		sql.append(c_name).append(" VARCHAR,");
		sql.append(c_pinyin).append(" VARCHAR,");
		sql.append(c_lat).append(" VARCHAR,");
		sql.append(c_lng).append(" VARCHAR,");
		sql.append(c_remark).append(" VARCHAR)");
		return sql.toString();
	}
	/**
	 * Recreates the helper if it is null. It stores the handle in dh.mSQLiteDatabase, which is why
	 * every method must call this first.
	 */
	public void open() {
		if (dh == null) {
			dh = new DBHelper(mContext, null);
		}
		dh.mSQLiteDatabase = dh.getWritableDatabase();
	}
	public void insert(BeanSchool bean) {
		try {
			open();
			ContentValues cv = new ContentValues();
			cv.put(c_id, bean.getPid());
			cv.put(c_name, bean.getName());
			cv.put(c_pinyin, PinYin.converterfirstStr(bean.getName()).toUpperCase());
			dh.mSQLiteDatabase.insert(TABLE_NAME, null, cv);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			dh.close();
		}
	}
	/**
	 * Opens once for the whole list and inserts rows one by one. An exception midway stops the
	 * loop, and the earlier rows stay stored.
	 */
	public void insertList(ArrayList<BeanSchool> list) {
		try {
			open();
			for(BeanSchool bean:list){
				ContentValues cv = new ContentValues();
				cv.put(c_id, bean.getPid());
				cv.put(c_name, bean.getName());
				cv.put(c_pinyin, PinYin.converterfirstStr(bean.getName()).toUpperCase());
				dh.mSQLiteDatabase.insert(TABLE_NAME, null, cv);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			dh.close();
		}
	}
	public ArrayList<BeanSchool> selectAll(){
		ArrayList<BeanSchool> list = new ArrayList<BeanSchool>();
		try {
			open();
			String sql =  "SELECT * FROM school ORDER BY pinyin";
			Cursor cur = dh.mSQLiteDatabase.rawQuery(sql, null);
			int _id = cur.getColumnIndexOrThrow(c_id);
			int _name = cur.getColumnIndexOrThrow(c_name);
			int _py = cur.getColumnIndexOrThrow(c_pinyin);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// The id is stored as text, and getInt converts it back to an int.
				BeanSchool m = new BeanSchool(cur.getInt(_id),cur.getString(_name), cur.getString(_py));
				list.add(m);
				cur.moveToNext();
			}
			cur.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dh.close();
		}
		return list;
	}

	public String selectNameById(int id) {
		String name = "";
		try {
			open();
			// The id is compared as quoted text, to match the VARCHAR column it was stored in.
			String sql = "SELECT " + c_name + " FROM " + TABLE_NAME + " WHERE "
					+ c_id + "='" + id + "'";
			Cursor cur = dh.mSQLiteDatabase.rawQuery(sql, null);
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				name = cur.getString(0);
			}
			cur.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		} finally {
			dh.close();
		}
		return name;
	}
	/**
	 * Removes every row but keeps the table.
	 */
	public void deleteAll() {
		try {
			open();
			String sql =  "DELETE FROM school";
			dh.mSQLiteDatabase.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dh.close();
		}
	}
}
