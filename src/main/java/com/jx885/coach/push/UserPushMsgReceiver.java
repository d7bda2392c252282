/*
 * Broadcast receiver for the push SDK. It acknowledges each pass-through payload and, when a user
 * is logged in, parses the payload as JSON and turns it into a notification. Message types 1, 2
 * and 5 each clear one cached list through Api_Common, set a matching flag in TheNewTag, and post
 * a notification whose bundle carries the Activity_Main showType to open. The client-id action
 * hands the id to Utils.setGeTuiPushConf to register it with the server.
 */
package com.jx885.coach.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilNotification;
import com.jx885.coach.util.UtilPref;

import org.json.JSONObject;

/**
 * 透传消息接收
 */
public class UserPushMsgReceiver extends BroadcastReceiver {
	private static final String TAG = UserPushMsgReceiver.class.getSimpleName();
	private boolean isAppInBack = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001: // 获取透传消息
			// 第三方回执调用接口
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// Feedback is sent before the payload is inspected, so it also goes out when the
			// payload is null or no user is logged in.
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			Log.d("GetuiSdkDemo", "第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				String data = new String(payload);
				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				// Payloads are dropped while getUserId returns 0 or less.
				int curid = UserKeeper.getUserId(context);
				if (curid > 0) {
					isAppInBack = Common
							.isApplicationBroughtToBackgroundByTask(
									Common.getPackageName(context), context);
					handlerMsg(context, data);
				}
			}
			break;
		case 10002:// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Utils.setGeTuiPushConf(context, cid);
			break;
		default:
			break;
		}
	}

	private void handlerMsg(Context ctx, String message) {
		try {
			JSONObject json = new JSONObject(message);
			// Both top-level keys must be present and non-null; otherwise the message is ignored
			// without any log.
			if (!json.isNull("msgType") && !json.isNull("message")) {
				JSONObject msgObj = json.getJSONObject("message");
				// Title and content are read with getString, so a missing one throws into the
				// catch below and no notification is posted.
				String title = msgObj.getString("title");
				String content = msgObj.getString("content");
				String time = msgObj.optString("eventTime");
				int userId = msgObj.optInt("eventUserId"); // 用户id
				// msgType must be numeric. For example,
				// {"msgType":1,"message":{"title":"t","content":"c"}} reaches the first branch.
				int msgType = json.getInt("msgType");

				if (msgType == 1) { // 接学员
					new Api_Common(ctx).CacheClean_Getjlorderlist(0);
					TheNewTag.setOrderUser(ctx, true);
					Bundle mBundle = new Bundle();
					mBundle.putInt("showType", Activity_Main.JUMP_TO_MARKETING_STUDENT);
					// Each handled type uses its own notification id constant and opens
					// Activity_Main with its own showType.
					new UtilNotification(ctx, title, content, UtilNotification.NFID_COACH_NEWORDER, null,
							Activity_Main.class, mBundle);
				} else if (msgType == 2) { // 带车学员
					TheNewTag.setOrderCarStudent(ctx, 1);
					new Api_Common(ctx).CacheClean_Getfanslist(0);
					Bundle mBundle = new Bundle();
					mBundle.putInt("showType", Activity_Main.JUMP_TO_ORDERCAR_STUDENT);
					new UtilNotification(ctx, title, content, UtilNotification.NFID_COACH_ORDERCAR_NEWSTU, null,
							Activity_Main.class, mBundle);
				} else if (msgType == 3) {
				} else if (msgType == 4) {
				} else if (msgType == 5) {
					new Api_Common(ctx).CacheClean_Getplorderlist(0);
					TheNewTag.setOrderSprring(ctx, true);
					Bundle mBundle = new Bundle();
					mBundle.putInt("showType", Activity_Main.JUMP_TO_SPARRING_STUDENT);
					new UtilNotification(ctx, title, content, UtilNotification.NFID_COACH_ORDER_SPARRING, null,
							Activity_Main.class, mBundle);
				}
			}
		} catch (Exception e) {
			// Any JSON or lookup failure ends here; the raw message is logged with the exception
			// and nothing is shown.
			Log.e(TAG, "handlerMsg failed: " + message, e);
		}
	}

	/** 播放提示音、震动 */
	private void playRemind(Context ctx) {
		// Preference value 1 vibrates for 30 ms, 2 starts ServiceAudioTips with reset_sound as
		// type 1, and 3 does both; any other value does nothing.
		int remintype = UtilPref.getPreference(ctx, UtilPref.KEY.REMIND_TYPE,
				UtilPref.KEY.DEF_REMIND_TYPE);
		if (remintype == 2 || remintype == 3) {
			Intent i = new Intent(ctx, ServiceAudioTips.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("type", 1);
			i.putExtra("resId", R.raw.reset_sound);
			ctx.startService(i);
		}
		if (remintype == 1 || remintype == 3) {
			((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
		}
	}
}
