/*
 * Registers the push client id with the server through Api_Common.pushChannel, passing "1" as the
 * second argument. The id is saved in preferences under GETUI_ClientID only after the server
 * reports success. Null or empty ids are ignored without any request.
 */
package com.jx885.coach.push;

import android.content.Context;
import android.text.TextUtils;

import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.util.UtilPref;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	private static final String KEY = "GETUI_ClientID";// 本地存储的个推ClientId

	/**
	 * 提交到后台服务器，以方便获取个推Cid，以便进行推送
	 * 
	 * @param ctx
	 * @param ClientID
	 *            个推Cid
	 */
	public static void setGeTuiPushConf(final Context ctx, final String ClientID) {
		if (!TextUtils.isEmpty(ClientID)) {
			new Api_Common(ctx).pushChannel(ClientID, "1", new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					if (bean.isSuccess()) {
						// 存起来
						UtilPref.setPreference(ctx, KEY, ClientID);
					} else {
						UtilPref.getPreference(ctx, KEY, "");
					}
				}
			});
		}
	}
}
