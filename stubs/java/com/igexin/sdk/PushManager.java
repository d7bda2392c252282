/*
 * Stand-in for the Getui push SDK's PushManager (the SDK is not served by any registry).
 * initialize() registers the app as the push service does: it reads the app id from the manifest's
 * PUSH_APPID meta-data and hands the app its client id (made once per install and kept in the
 * stand-in's own preferences) in a broadcast to the receiver of "com.igexin.sdk.action.<app id>",
 * with extras action=10002 and clientid. Feedback on received messages is recorded and can be read
 * back with getFeedbackMessages().
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PushManager {
	private static final String TAG = "PushManager";
	/** The extras action value that carries the client id. */
	private static final int GET_CLIENTID = 10002;

	private static final PushManager INSTANCE = new PushManager();

	/** One recorded feedback: which message of which task got which action. */
	public static final class Feedback {
		public final String taskId, messageId;
		public final int actionId;

		Feedback(String taskId, String messageId, int actionId) {
			this.taskId = taskId;
			this.messageId = messageId;
			this.actionId = actionId;
		}
	}

	private final List<Feedback> feedbacks = new ArrayList<Feedback>();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Context app = context.getApplicationContext();
		String appId = null;
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) appId = info.metaData.getString("PUSH_APPID");
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (appId == null || appId.length() == 0) {
			Log.e(TAG, "PUSH_APPID meta-data missing in the manifest, not registered");
			return;
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appId);
		intent.setPackage(app.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId(app));
		app.sendBroadcast(intent);
	}

	public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		feedbacks.add(new Feedback(taskId, messageId, actionId));
		return true;
	}

	/** The feedback recorded so far, oldest first. */
	public synchronized List<Feedback> getFeedbackMessages() {
		return Collections.unmodifiableList(new ArrayList<Feedback>(feedbacks));
	}

	private static String clientId(Context app) {
		SharedPreferences prefs = app.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).commit();
		}
		return cid;
	}
}
