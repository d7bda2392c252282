/*
 * Reads and writes typed values in the app's default SharedPreferences, scoping most keys to the
 * current user. Each setter and typed getter passes its key through getKey, which appends the user
 * id held by UserKeeper, so the same name maps to a separate entry for each logged-in coach. The
 * session key bypasses this and is stored once for the app.
 */
package com.jx885.coach.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class UtilPref {
	private static final String TAG = UtilPref.class.getSimpleName();

	private static SharedPreferences getPref(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * An empty key, a null context, or a value of any type other than Boolean, Integer, String,
	 * Long or Float is dropped without writing anything. Reading an entry back with a getter of a
	 * different type than the one stored makes SharedPreferences throw ClassCastException.
	 */
	public static void setPreference(Context ctx, String Key, Object values) {
		if (ctx == null || TextUtils.isEmpty(Key))
			return;
		Key = getKey(ctx, Key);
		SharedPreferences.Editor editor = getPref(ctx).edit();
		if (values instanceof Boolean) {
			editor.putBoolean(Key, (Boolean) values);
		} else if (values instanceof Integer) {
			editor.putInt(Key, (Integer) values);
		} else if (values instanceof String) {
			editor.putString(Key, (String) values);
		} else if (values instanceof Long) {
			editor.putLong(Key, (Long) values);
		} else if (values instanceof Float) {
			editor.putFloat(Key, (Float) values);
		} else {
			return;
		}
		editor.commit();
	}

	public static String getPreference(Context ctx, String Key, String defValues) {
		if (ctx != null) {
			Key = getKey(ctx, Key);
			return getPref(ctx).getString(Key, defValues);
		}
		return defValues;
	}

	public static int getPreference(Context ctx, String Key, int defValues) {
		if (ctx != null) {
			Key = getKey(ctx, Key);
			return getPref(ctx).getInt(Key, defValues);
		}
		return defValues;
	}

	public static Boolean getPreference(Context ctx, String Key,
			boolean defValues) {
		if (ctx == null)
			return defValues;
		Key = getKey(ctx, Key);
		return getPref(ctx).getBoolean(Key, defValues);
	}

	public static long getPreference(Context ctx, String Key, long defValues) {
		if (ctx != null) {
			Key = getKey(ctx, Key);
			return getPref(ctx).getLong(Key, defValues);
		}
		return defValues;
	}

	public static float getPreference(Context ctx, String Key, float defValues) {
		if (ctx != null) {
			Key = getKey(ctx, Key);
			return getPref(ctx).getFloat(Key, defValues);
		}
		return defValues;
	}

	/**
	 * Example: with user id 42, "remind_type" becomes "remind_type_42"; with -1 (no profile saved)
	 * the key stays bare, so values written while logged out are not seen after login.
	 */
	private static String getKey(Context ctx, String Key) {
		int userId = UserKeeper.getUserId(ctx);
		if (userId > 0) {
			Key += "_" + userId;
		}
		return Key;
	}

	public static void setSessionKey(Context ctx, String sessionkey) {
		if (ctx != null) {
			SharedPreferences.Editor editor = getPref(ctx).edit();
			editor.putString(KEY.SESSION_KEY, sessionkey);
			editor.commit();
		}
	}

	public static String getSessionKey(Context ctx) {
		if (ctx == null)
			return "";
		return getPref(ctx).getString(KEY.SESSION_KEY, "");
	}

	public static class KEY {
		public static final String SESSION_KEY = "sessionKey";
		public static final String ISFRISH = "isFrish";

		public static final String SETTING_NOTIFY_PUSH = "setting_notify_push";
		public static final String SETTING_NOTIFY_HEADPHONE = "setting_notify_headphone";
		public static final String SETTING_NOTIFY_VIBRATE = "setting_notify_vibrate";
		public static final String SETTING_NOTIFY_SOUND = "setting_notify_sound";
		public static final String REMIND_TYPE = "remind_type";
		/**
		 * The labels are ordered to match the remind type indices 0 to 3 that
		 * UtilNotification.show switches on.
		 */
		public static final CharSequence[] REMIND_SELECT = { "静音", "振动", "铃音",
				"振动+铃音" };
		public static final int DEF_REMIND_TYPE = 2;

		public static final boolean SETTING_NOTIFY_PUSH_DEF = true;
		public static final boolean SETTING_NOTIFY_VIBRATE_DEF = true;
		public static final boolean SETTING_NOTIFY_SOUND_DEF = true;
		public static final boolean SETTING_NOTIFY_HEADPHONE_DEF = false;
	}
}
