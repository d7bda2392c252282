/*
 * Exercises the push path as the device sees it. The main screen binds the Getui client id to the
 * logged-in coach on the test server. Pass-through broadcasts are acknowledged with feedback
 * action 90001. For a logged-in coach, a message also drops one list cache, sets a new-item flag,
 * and posts a notification whose tap opens the main screen on a matching tab. The file also checks
 * UtilNotification's defaults for each remind_type and removal by id, and how ServiceAudioTips
 * picks a sound and stops itself.
 */
package com.jx885.coach.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UtilNotification;
import com.jx885.coach.util.UtilPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Getui binding, push messages as the push service delivers them, and the reminders. */
public class PushTest extends AppTest {
	/**
	 * These are the cache keys of the first page of the order, fan and sparring lists, which push
	 * messages are expected to clear.
	 */
	private static final String ORDERS = "/Appapi/Common/Getjlorderlist_0", FANS = "/Appapi/Common/Getfanslist_0",
			SPARRING = "/Appapi/Common/Getplorderlist_0";

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(NotificationManager.class);
	}

	/** Sends a pass-through message as the Getui service does: action 10001 with the payload bytes. */
	private void push(int msgType, String taskid) {
		// The title and content as JSON escapes ("新学员", "张三报名了"), so the bytes do not depend on a charset.
		String payload = "{\"msgType\":" + msgType + ",\"message\":{\"title\":\"\\u65b0\\u5b66\\u5458\","
				+ "\"content\":\"\\u5f20\\u4e09\\u62a5\\u540d\\u4e86\",\"eventTime\":\"2024-05-01 10:00:00\",\"eventUserId\":7}}";
		// Setting the app's package keeps the broadcast inside the app. The extras carry the
		// action code, the payload bytes and the ids that the feedback must echo.
		Intent i = new Intent("com.igexin.sdk.action.jx885coach").setPackage(app.getPackageName());
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		i.putExtra("taskid", taskid);
		i.putExtra("messageid", "msg-" + taskid);
		app.sendBroadcast(i);
		// Idling runs the receiver on the main looper before the caller makes its assertions.
		idle();
	}

	private static boolean fedBack(String taskid) {
		for (PushManager.Feedback f : PushManager.getInstance().getFeedbackMessages()) {
			// Feedback counts only when it carries the task id, the matching message id and action
			// 90001.
			if (f.taskId.equals(taskid) && f.messageId.equals("msg-" + taskid) && f.actionId == 90001) return true;
		}
		return false;
	}

	@Test
	public void mainBindsTheGetuiClientIdToTheSessionsCoach() {
		login();
		main(0);
		// The client id arrives asynchronously after the main screen starts, so the test waits for
		// the preference before reading it.
		waitUntil(() -> !UtilPref.getPreference(app, "GETUI_ClientID", "").isEmpty());
		String cid = UtilPref.getPreference(app, "GETUI_ClientID", "");
		List<JsonObject> binds = server.store.list("pushbinds");
		assertEquals(1, binds.size());
		assertEquals(cid, binds.get(0).get("channel_id").getAsString());
		assertEquals(1, binds.get(0).get("CoachId").getAsInt());

		// A new client id (the SDK reinstalled) replaces the coach's binding.
		Utils.setGeTuiPushConf(app, "cid-after-reinstall");
		waitUntil(() -> UtilPref.getPreference(app, "GETUI_ClientID", "").equals("cid-after-reinstall"));
		assertEquals(1, binds.size());
		assertEquals("cid-after-reinstall", binds.get(0).get("channel_id").getAsString());
	}

	@Test
	public void messagesForALoggedInCoachClearTheCacheSetTheTagAndNotifyEachWithItsOwnScreen() throws Exception {
		login();
		ACache cache = ACache.get(app);
		// Each row holds a msgType, the notification id it posts, the showType its tap opens, and
		// the one cache key it clears. For example, msgType 2 posts notice 8209, opens tab 12 and
		// clears only the fan list.
		Object[][] cases = { { 1, 4113, 11, ORDERS }, { 2, 8209, 12, FANS }, { 5, 12305, 13, SPARRING } };
		for (Object[] c : cases) {
			// All three caches are refilled before each message, so each message is shown to clear
			// only its own key.
			for (String key : new String[] { ORDERS, FANS, SPARRING }) cache.put(key, "{\"datas\":[]}");
			push((Integer) c[0], "task" + c[0]);
			assertTrue(fedBack("task" + c[0]));
			for (String key : new String[] { ORDERS, FANS, SPARRING }) {
				// The expected value is true only for the key that belongs to this message, and
				// only that key must read back as null.
				assertEquals(key, key.equals(c[3]), cache.getAsString(key) == null);
			}
		}
		// With all three notices in the tray, each opens its own screen.
		for (Object[] c : cases) {
			Notification n = shadowOf(nm()).getNotification((Integer) c[1]);
			assertEquals("新学员", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("张三报名了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Sending the PendingIntent records the activity start, which nextStarted then
			// returns.
			n.contentIntent.send();
			Intent tap = nextStarted();
			assertEquals(Activity_Main.class.getName(), tap.getComponent().getClassName());
			assertEquals(c[2], tap.getIntExtra("showType", 0));
		}
		// The new-item flags that messages 1, 2 and 5 set are still set after their notices are
		// opened.
		assertTrue(TheNewTag.getMainOrderIsShowTag(app));
		assertEquals(1, UtilPref.getPreference(app, TheNewTag.NEW_ORDERCAR_STU, 0));
		assertTrue(TheNewTag.getOrderSprring(app));

		// 3 and 4 are fed back but show nothing.
		push(3, "task3");
		push(4, "task4");
		assertTrue(fedBack("task3") && fedBack("task4"));
		// Messages 3 and 4 add no notice, so the tray still holds only the three earlier ones.
		assertEquals(3, shadowOf(nm()).size());
	}

	@Test
	public void nothingIsShownWhenNobodyIsLoggedIn() {
		ACache.get(app).put(ORDERS, "{\"datas\":[]}");
		push(1, "task-nobody");
		assertTrue(fedBack("task-nobody"));
		// Without a login, the message is still acknowledged, but no notice is posted, no flag is
		// set, and the cache keeps its entry.
		assertEquals(0, shadowOf(nm()).size());
		assertFalse(TheNewTag.getMainOrderIsShowTag(app));
		assertNotNull(ACache.get(app).getAsString(ORDERS));
	}

	/** The notifications remind by remind_type (0 silent, 1 vibrate, 2 sound, 3 both) and go away by id. */
	@Test
	public void notificationsRemindByTheRemindTypeAndCanBeRemoved() {
		// Indexed by remind_type. Lights are always included and are OR-ed in at the assertion, so
		// type 3 expects lights, vibrate and sound together.
		int[] expected = { 0, Notification.DEFAULT_VIBRATE, Notification.DEFAULT_SOUND,
				Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND };
		for (int type = 0; type < 4; type++) {
			UtilPref.setPreference(app, "remind_type", type);
			// The constructor posts the notification itself, under the id it is given.
			new UtilNotification(app, "提醒", "第" + type + "种", 100 + type);
			Notification n = shadowOf(nm()).getNotification(100 + type);
			assertEquals(Notification.DEFAULT_LIGHTS | expected[type], n.defaults);
			assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		}
		UtilNotification.removeNotify(app, 102);
		assertNull(shadowOf(nm()).getNotification(102));
		// Four notices were posted and one was removed, which leaves three.
		assertEquals(3, shadowOf(nm()).size());
	}

	/** ServiceAudioTips plays the sound it is given (type 1), else reset_sound, and stops when it ends. */
	@Test
	public void audioTipsPlaysTheSoundAndStopsWhenItEnds() {
		// Type 1 plays the resId passed in. Type 0 ignores that extra and plays reset_sound.
		for (int type : new int[] { 1, 0 }) {
			int res = type == 1 ? R.raw.like_main : R.raw.reset_sound;
			// Registering a 400 ms duration for the resource lets the shadow player prepare the
			// sound and later complete it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + res),
					new ShadowMediaPlayer.MediaInfo(400, 0));
			Intent i = new Intent(app, ServiceAudioTips.class).putExtra("type", type).putExtra("resId", R.raw.like_main);
			ServiceController<ServiceAudioTips> sc = Robolectric.buildService(ServiceAudioTips.class, i).create().startCommand(0, 1);
			ServiceAudioTips s = sc.get();
			assertTrue(s.mediaPlayer.isPlaying());
			assertEquals(res, shadowOf(s.mediaPlayer).getSourceResId());
			// 500 ms of looper time passes the 400 ms duration, so playback completes and the
			// service stops itself.
			idleFor(500);
			assertTrue(shadowOf(s).isStoppedBySelf());
		}
		// type 2 without a file path plays nothing.
		Intent i = new Intent(app, ServiceAudioTips.class).putExtra("type", 2);
		ServiceAudioTips s = Robolectric.buildService(ServiceAudioTips.class, i).create().startCommand(0, 1).get();
		// Without a file path no player is created, yet the service still stops.
		assertNull(s.mediaPlayer);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// restarted by the system after its process died: no intent
		ServiceAudioTips restarted = Robolectric.buildService(ServiceAudioTips.class).create().get();
		// A null intent is what a system restart delivers, and the service must stop itself
		// without one.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}
}
