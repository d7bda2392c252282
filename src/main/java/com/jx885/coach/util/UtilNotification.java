/*
 * Builds and posts one status-bar notification per instance through NotificationCompat, then keeps
 * the builder and manager so later calls can update the same entry. Both constructors post at once
 * via show(), and the progress methods re-post under the same NF_ID, which replaces the entry
 * rather than adding one. Alerting follows the remind type saved through UtilPref.
 */
package com.jx885.coach.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.jx885.coach.R;

public class UtilNotification {

	/**
	 * Fixed ids, one per kind of notice, so each kind replaces only its own earlier entry and can
	 * be removed by id.
	 */
	public static final int NFID_DOWN = 0x1001;
	
	/**教练接到新订单*/
	public static final int NFID_COACH_NEWORDER = 0x1011;
	
	/**教练查看车辆收到新学员空闲占用车位通知*/
	public static final int NFID_COACH_ORDERCAR_NEWSTU = 0x2011;
	
	/**教练陪练未读消息通知*/
	public static final int NFID_COACH_ORDER_SPARRING = 0x3011;
	
	
	private String mTitle;
	private String mContent;
	private Class<?> mActivityClass = null;
	private Bundle mBundle = null;
	private Bitmap largeIcon;
	private int NF_ID;
	private Context ctx;
	/**
	 * Set in show(), which both constructors call, so the instance methods below can use them
	 * without a null check.
	 */
	private NotificationCompat.Builder noti;
	private NotificationManager nm;
	private boolean isAutoCancel;
	
	public UtilNotification(Context ctx, String title, String content, int NF_ID){
		this.ctx = ctx;
		this.mTitle = title;
		this.mContent = content;
		this.NF_ID = NF_ID;
		this.largeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_user_logo);
		isAutoCancel = true;
		show();
	}
	
	public UtilNotification(Context ctx, String title, String content, int NF_ID, Bitmap largeIcon, Class<?> mActivityClass, Bundle mBundle){
		this.ctx = ctx;
		this.mTitle = title;
		this.mContent = content;
		this.NF_ID = NF_ID;
		this.mActivityClass = mActivityClass;
		this.mBundle = mBundle;
		this.largeIcon = largeIcon;
		isAutoCancel = true;
		show();
	}
	
	
	private void show(){
		nm = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE); // 获取通知管理器
		noti = new NotificationCompat.Builder(ctx);
		
		noti.setAutoCancel(isAutoCancel);// 点击后让通知将消失
		noti.setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
		noti.setTicker(mTitle); // 设置该通知在顶部状态栏中的内容信息
		noti.setContentTitle(mTitle);
		noti.setContentText(mContent);
		noti.setSmallIcon(R.drawable.ic_user_logo); // 设置状态栏小图标
		
		noti.setLargeIcon(largeIcon==null ? BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_user_logo)
				: largeIcon);
		
		// Index into UtilPref.KEY.REMIND_SELECT: 0 gives lights only, 1 adds vibration, 2 adds
		// sound and 3 adds both, so the default 2 plays sound. Any other stored value leaves the
		// builder's defaults unset.
		int remintype = UtilPref.getPreference(ctx, UtilPref.KEY.REMIND_TYPE, UtilPref.KEY.DEF_REMIND_TYPE);
		switch (remintype) {
		case 0: noti.setDefaults(Notification.DEFAULT_LIGHTS);break;//静音
		case 1: noti.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);break;//振动
		case 2: noti.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND);break;//铃音
		case 3: noti.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND);break;//振动+铃音
		}
		
		if (mActivityClass != null) {
			Intent i = new Intent(ctx, mActivityClass);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (mBundle != null)
				i.putExtras(mBundle);
			// The request code is NF_ID and FLAG_UPDATE_CURRENT is used, so notices with different
			// ids keep separate intents while re-posting under the same id refreshes its extras.
			noti.setContentIntent(PendingIntent.getActivity(ctx, NF_ID, i,
					PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			// Below API 11 a placeholder content intent is set when no activity is given; higher
			// levels post with no tap action.
			if (android.os.Build.VERSION.SDK_INT < 11) {
				noti.setContentIntent(PendingIntent.getActivity(ctx, 0, null, 0));
			}
		}
		nm.notify(NF_ID, noti.build());
	}
	
	public void removeNotify(int nfId){
		nm.cancel(nfId);
	}
	
	
	public static void removeNotify(Context ctx,int nfId){
		NotificationManager nm = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
		nm.cancel(nfId);
	}
	
	/**
	 * Shows an indeterminate bar; turning off auto-cancel keeps a tap from removing it, and
	 * lights-only defaults stop each re-post from repeating the sound or vibration chosen in
	 * show().
	 */
	public void setProgressStart() {
		noti.setAutoCancel(false);
		noti.setDefaults(Notification.DEFAULT_LIGHTS);
		noti.setProgress(0, 0, true);
		nm.notify(NF_ID, noti.build());
	}
	
	/**传入最大的进度*/
	public void setProgress(int max, int progress) {
		noti.setProgress(max, progress, false);
		// The multiplication is done in long so large values cannot overflow int. For example, max
		// 200 and progress 50 give 5000/200 = 25, shown as the constructor's content plus "25%". A
		// max of zero or less shows the raw progress as the percent.
		int percent = max > 0 ? (int) (progress * 100L / max) : progress;
		noti.setContentText(mContent + "\t\t" + percent + "%");
		nm.notify(NF_ID, noti.build());
	}
	
	/**
	 * The mContent parameter shadows the field, so the text passed here is not kept, and a later
	 * setProgress goes back to the constructor's content. Passing (0, 0, false) removes the bar.
	 */
	public void setProgressOver(String mContent, Class<?> mActivityClass, Bundle mBundle) {
		noti.setAutoCancel(true);
		noti.setProgress(0, 0, false);
		noti.setContentText(mContent);
		if (mActivityClass != null) {
			Intent i = new Intent(ctx, mActivityClass);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (mBundle != null)
				i.putExtras(mBundle);
			noti.setContentIntent(PendingIntent.getActivity(ctx, NF_ID, i,
					PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			if (android.os.Build.VERSION.SDK_INT < 11) {
				noti.setContentIntent(PendingIntent.getActivity(ctx, 0, null, 0));
			}
		}
		nm.notify(NF_ID, noti.build());
	}
	
	public void setProgressOver(String mContent, Intent intent) {
		noti.setAutoCancel(true);
		noti.setProgress(0, 0, false);
		noti.setContentText(mContent);
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			noti.setContentIntent(PendingIntent.getActivity(ctx, NF_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			if (android.os.Build.VERSION.SDK_INT < 11) {
				noti.setContentIntent(PendingIntent.getActivity(ctx, 0, null, 0));
			}
		}
		nm.notify(NF_ID, noti.build());
	}
	
	public void setProgressContent(String mContent){
		noti.setContentText(mContent);
		nm.notify(NF_ID, noti.build());
	}
}
