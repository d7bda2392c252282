/*
 * Reads rows of the bundled city_code table through AssetsDBAreaManager. These rows form three
 * levels: level 1 rows have parent 0, level 2 rows point to a level 1 id, and level 3 rows to a
 * level 2 id. Every query closes the shared handle in finally, so each call reopens the database.
 * Errors are logged and turn into an empty list or null.
 */
package com.jx885.coach.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jx885.coach.bean.BeanArea;

import java.util.ArrayList;

public class DBHelper_Area {
	private final String TAG = DBHelper_Area.class.getSimpleName();

	/**
	 * Building the helper initializes the manager singleton, which is what lets getManager below
	 * return non-null.
	 */
	public DBHelper_Area(Context context) {
		AssetsDBAreaManager.initManager(context);
	}
	/**
	 * Walks the cursor from the first row until it is past the last. Each BeanArea is built from
	 * the columns in select order: ID, Code, Value, LevelID, ParentID, PinYin.
	 */
	private ArrayList<BeanArea> select(int levelid,int ParentID){
		ArrayList<BeanArea> data = new ArrayList<BeanArea>();
		AssetsDBAreaManager adm = AssetsDBAreaManager.getManager();
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("SELECT ID,Code,Value,LevelID,ParentID,PinYin FROM city_code");
			buf.append(" WHERE levelid="+levelid);
			buf.append(" and ParentID="+ParentID);
			Log.i(TAG,buf.toString());
			Cursor cur = adm.getDatabase().rawQuery(buf.toString(), null);
			Log.i(TAG,"共"+cur.getCount() + "条记录");
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				BeanArea model = new BeanArea(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getInt(3),cur.getInt(4),cur.getString(5));
				data.add(model);
				cur.moveToNext();
			}
			cur.close();
		} catch(Exception ex) {
			Log.e(TAG, "select area list failed", ex);
			
		}finally{
			// Closing here removes the cached handle, so the next query reopens the file instead
			// of reusing it.
			adm.closeDatabase();
		}
		return data;
	}
	/**
	 * 省市
	 * @return
	 */
	public ArrayList<BeanArea> selectProvinces(){
		return select(1, 0);
	}
	/**
	 * 城市
	 * @param provincesId
	 * @return
	 */
	public ArrayList<BeanArea> selectCity(int provincesId){
		return select(2, provincesId);
	}
	/**
	 * 区县
	 * @param cityId
	 * @return
	 */
	public ArrayList<BeanArea> selectArea(int cityId){
		return select(3, cityId);
	}
	public BeanArea select(int id) {
		BeanArea area = null;
		AssetsDBAreaManager adm = AssetsDBAreaManager.getManager();
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("SELECT ID,Code,Value,LevelID,ParentID,PinYin FROM city_code");
			buf.append(" WHERE id=" + id);
			Log.i(TAG,buf.toString());
			Cursor cur = adm.getDatabase().rawQuery(buf.toString(), null);
			// If several rows share the id, only the first is used; with none, the result stays
			// null.
			if(cur.getCount()>0){
				cur.moveToFirst();
				area = new BeanArea(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getInt(3),cur.getInt(4),cur.getString(5));
			}
			cur.close();
 
		} catch(Exception ex) {
			Log.e(TAG, "select area by id failed", ex);
			
		}finally{
			adm.closeDatabase();
		}
		return area;
	}
	/**
	 * Resolves a district name to its code. A name that occurs once returns immediately. A
	 * repeated name is narrowed by looking up the province and city codes and matching the
	 * district code prefix. Any name not found gives null.
	 */
	public String selectCodeByName(String provinces,String city,String area) {
		AssetsDBAreaManager adm = AssetsDBAreaManager.getManager();
		String code_area = null;
		try {
			StringBuffer buf = new StringBuffer();
			//相同的市县名，找出省名
			buf.append("SELECT Code FROM city_code WHERE levelId=3 AND value=?");
			Log.i(TAG,buf.toString());
			Cursor cur = adm.getDatabase().rawQuery(buf.toString(), new String[]{area});
			int count = cur.getCount();
			if(count<=0){
				cur.close();
				return null;
			}
			// A unique district name is returned without checking the province or city arguments.
			if(count==1){
				cur.moveToFirst();
				code_area = cur.getString(0);
				cur.close();
				return code_area;
			}
			//省名查询
			cur.close();
			buf = new StringBuffer();
			buf.append("SELECT Code FROM city_code WHERE levelId=1 AND value=?");
			Log.i(TAG,buf.toString());
			cur = adm.getDatabase().rawQuery(buf.toString(), new String[]{provinces});
			if(cur.getCount()<=0){
				cur.close();
				return null;
			}else{
				cur.moveToFirst();
				String code_province = cur.getString(0);
				cur.close();
				//市名查询
				buf = new StringBuffer();
				buf.append("SELECT Code FROM city_code WHERE levelId=2 AND value=?");
				Log.i(TAG,buf.toString());
				cur = adm.getDatabase().rawQuery(buf.toString(), new String[]{city});
				// When the city name is not found, the cursor is closed and control falls through
				// to the final return null.
				if(cur.getCount()<=0){
					cur.close();
				}else{
					cur.moveToFirst();
					String code_city = cur.getString(0);
					cur.close();
					//县名查询
					buf = new StringBuffer();
					buf.append("SELECT Code FROM city_code WHERE levelId=3 AND value=?");
					buf.append(" AND Code like ?");
					Log.i(TAG,buf.toString());
					cur = adm.getDatabase().rawQuery(buf.toString(), new String[]{area,
							code_province.substring(0,2) + code_city.substring(2,4) + "%"});
					if(cur.getCount()<=0){
						cur.close();
						return null;
					}
					cur.moveToFirst();
					code_area = cur.getString(0);
					cur.close();
					return code_area;
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, "select code by name failed", ex);
			
		}finally{
			adm.closeDatabase();
		}
		// This is reached when the city lookup found nothing or an exception was caught.
		return null;
	}
}
