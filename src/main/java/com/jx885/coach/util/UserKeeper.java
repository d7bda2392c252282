/*
 * Persists the signed-in coach's login and profile in the shared-preferences file named by
 * PREFERENCES_NAME, using static helpers only. keepUserInfo copies a BeanCoach field by field into
 * that file, or wipes it when given null, and getUserInfo rebuilds a BeanCoach from the same keys,
 * so the two must keep their keys in step. UtilPref reads the stored user id to suffix its
 * per-user keys, so saving or clearing the profile changes which settings UtilPref sees.
 */
package com.jx885.coach.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jx885.coach.bean.BeanCoach;

public class UserKeeper {

	private static final String PREFERENCES_NAME = "user";
	
	public static final String USER_ACCOUNT = "account";
	public static final String USER_PASS = "password";
	public static final String USER_HEADPIC = "headpic";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "name";
	public static final String USER_PHONE = "phone";
	public static final String USER_SEX = "sex";
	public static final String WX_CODE = "wx_code";
	public static final String MY_SERVICES = "myservies";
	public static final String MY_TEXT = "mytext";
	public static final String INDEX_PIC = "indexpic";
	public static final String ISPL = "ispl";
	public static final String CACHE_USER = "cache_user";
	
	
	/**
	 * Every reader and writer here goes through this one file, so all keys below share one
	 * namespace, separate from the default preferences used by UtilPref.
	 */
	public static SharedPreferences getPref(Context ctx){
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
	}
	
	public static void setAccountPasswd(Context ctx,String account,String password){
		if(ctx!=null){
			SharedPreferences pref = getPref(ctx);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(USER_ACCOUNT, account);
			editor.putString(USER_PASS, password);
			editor.commit();
		}
	}
	
	public static int getUserId(Context ctx){
		// Returns -1 when there is no context or no saved profile; UtilPref treats any id not
		// above zero as logged out.
		return ctx!=null? getPref(ctx).getInt(USER_ID, -1) : -1;
	}
	
	public static boolean isPl(Context ctx){
		// Only the exact stored text "是" counts as true; a missing value reads as empty and gives
		// false.
		return ctx!=null && "是".equals(getPref(ctx).getString(ISPL, ""));
	}
	
	/**
	 * 保存用户信息bean到preferences
	 * @param ctx
	 * @param userInfo
	 */
	public static void keepUserInfo(Context ctx, BeanCoach userInfo){
		if(ctx!=null){
			SharedPreferences.Editor editor = getPref(ctx).edit();
			// The account is read before the edit so it can be written back after a clear; the
			// password gets no such step, so a clear also drops it.
			String account = get(ctx, UserKeeper.USER_ACCOUNT, "");
			if(userInfo==null){
				editor.clear();
			}else{
				editor.putInt(UserKeeper.USER_ID,userInfo.getID());
				editor.putString(UserKeeper.USER_NAME,Common.doNullStr(userInfo.getName()));
				editor.putString(UserKeeper.USER_PHONE,Common.doNullStr(userInfo.getPhone()));
				editor.putString(UserKeeper.USER_HEADPIC,Common.doNullStr(userInfo.getHeadpic()));
				editor.putString(UserKeeper.USER_SEX,Common.doNullStr(userInfo.getSex()));
				editor.putString(UserKeeper.WX_CODE,Common.doNullStr(userInfo.getWx_code()));
				editor.putString(UserKeeper.MY_SERVICES,Common.doNullStr(userInfo.getMyservies()));
				editor.putString(UserKeeper.MY_TEXT,Common.doNullStr(userInfo.getMytext()));
				editor.putString(UserKeeper.INDEX_PIC,Common.doNullStr(userInfo.getIndexpic()));
				editor.putString(UserKeeper.ISPL,Common.doNullStr(userInfo.getIspl()));
			}
			// Committed before set() rewrites the account, since set opens its own editor; with a
			// null bean this commit empties the file and the next line restores only the account,
			// as "" if none had been saved.
			editor.commit();
			set(ctx, UserKeeper.USER_ACCOUNT, account);
		}
	}
	
	/**
	 * 从perferences获取用户信息
	 * @param ctx
	 * @return
	 */
	public static BeanCoach getUserInfo(Context ctx) {
		if(ctx!=null){
			SharedPreferences sp = getPref(ctx);
			BeanCoach info = new BeanCoach();
			// Keys never saved fall back to these defaults: id -1, sex "男", and every other text
			// empty.
			info.setID(sp.getInt(UserKeeper.USER_ID, -1));
			info.setName(sp.getString(UserKeeper.USER_NAME, ""));
			info.setPhone(sp.getString(UserKeeper.USER_PHONE, ""));		
			info.setHeadpic(sp.getString(UserKeeper.USER_HEADPIC, ""));
			info.setSex(sp.getString(UserKeeper.USER_SEX, "男"));
			info.setWx_code(sp.getString(UserKeeper.WX_CODE, ""));
			info.setMyservies(sp.getString(UserKeeper.MY_SERVICES, ""));
			info.setMytext(sp.getString(UserKeeper.MY_TEXT, ""));
			info.setIndexpic(sp.getString(UserKeeper.INDEX_PIC, ""));
			info.setIspl(sp.getString(UserKeeper.ISPL, ""));
			return info;
		}else{
			return new BeanCoach();
		}
	}
	
	public static void set(Context ctx, String Key,
			String values) {
		if(ctx!=null){
			SharedPreferences pref = getPref(ctx);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(Key, values);
			editor.commit();
		}
	}
	public static void set(Context ctx, String Key, int values) {
		if(ctx!=null){
			SharedPreferences pref = getPref(ctx);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(Key, values);
			editor.commit();
		}
	}
	public static void set(Context ctx, String Key,boolean values){
		if(ctx!=null){
			SharedPreferences pref = getPref(ctx);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(Key, values);
			editor.commit();
		}
	}

	public static String get(Context ctx, String key, String defValues) {
		return ctx!=null? getPref(ctx).getString(key, defValues) : defValues;
	}
	public static int get(Context ctx, String key, int defValues){
		return ctx!=null? getPref(ctx).getInt(key, defValues) : defValues;
	}
}
