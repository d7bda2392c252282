/*
 * Runs the publish screen, opened from the tab's camera menu and from direct intents. It checks
 * the on-device text checks, the photo grid, the chosen area and what the server stores. located
 * waits for the screen's location result and OSS credentials, send fills the input and taps send,
 * and newest reads the last post in the store. After a publish, the screen's result intent is
 * handed back to Main so the feed reloads with the new post on top.
 */
package com.jx885.coach.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.bean.BeanPublishPic;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Publishing to the circle (Activity_Discovery_Publish). */
public class PublishTest extends DiscoveryBase {

	private static void send(Activity_Discovery_Publish p, String text) {
		((EditText) p.findViewById(R.id.publish_input)).setText(text);
		p.findViewById(R.id.topbar_right).performClick();
	}

	/** Waits for the location fix and the OSS credentials that the screen asks for as it opens. */
	private void located(Activity_Discovery_Publish p, String area) {
		Button b = (Button) p.findViewById(R.id.publish_area_btn);
		// The access time defaults to 0 when absent, so a positive value means the credentials
		// have been saved.
		waitUntil(() -> area.equals(b.getText().toString()) && UtilPref.getPreference(app, "OSS_ACCESS_TIME", 0L) > 0);
	}

	private JsonObject newest() {
		List<JsonObject> all = server.store.list("circles");
		// Relies on the store appending new posts at the end; on an empty list this throws.
		return all.get(all.size() - 1);
	}

	@Test
	public void publishesTextAndPhotosThenLeadsTheFeedAndMyPosts() throws Exception {
		Activity_Main m = openTab();
		ListView feed = feed(m);
		waitIds(feed, "6", "1", "2", "3");
		m.findViewById(R.id.actionbar_camera).performClick();
		choose("场地合作");
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		ActivityController<Activity_Discovery_Publish> c = Robolectric.buildActivity(Activity_Discovery_Publish.class, req.intent).setup();
		Activity_Discovery_Publish p = c.get();
		located(p, "福建，福州");

		// Empty and six-character texts are refused on the device with different toasts, and the
		// store keeps its ten posts.
		send(p, "");
		assertEquals("还没有说说你的需求呢~", toastText());
		send(p, "场地周末空闲");
		assertEquals("太短了吧~", toastText());
		assertEquals(10, server.store.list("circles").size());

		// Two pictures go straight into the app's shared chosen-image map under keys "0" and "1".
		// Pause and resume make the screen read the map again, giving the two photos plus one more
		// grid cell.
		for (int i = 0; i < 2; i++) SoftApplication.getInstance().getChooseImage().put("" + i, picture("p" + i + ".jpg", 640, 480).getPath());
		c.pause().resume();
		assertEquals(3, ((GridView) p.findViewById(R.id.publish_gridview)).getAdapter().getCount());
		send(p, "周末场地空闲，欢迎兄弟驾校来练车");
		waitUntil(p::isFinishing);
		JsonObject post = newest();
		assertEquals("2", post.get("Type").getAsString());
		assertEquals("福建", post.get("Province").getAsString());
		assertEquals("福州", post.get("City").getAsString());
		// Pictures are stored as comma-joined keys, each an upload in the coach-1 bucket under
		// discovery/.
		String[] keys = post.get("PicPath").getAsString().split(",");
		assertEquals(2, keys.length);
		for (String k : keys) {
			assertTrue(k, k.startsWith("discovery/"));
			assertNotNull(server.oss.get("coach-1", k));
		}

		String id = post.get("ID").getAsString();
		// Hands the publish screen's result to Main as a returned activity result; the feed then
		// reloads with the new ID first.
		shadowOf(m).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		waitIds(feed, id, "6", "1", "2", "3");
		// the uploaded pictures show from the store, in the feed and in my posts
		GridView photos = (GridView) row(feed, id).findViewById(R.id.photoview);
		assertEquals(2, photos.getChildCount());
		for (int i = 0; i < 2; i++) {
			ImageView photo = (ImageView) photos.getChildAt(i).findViewById(R.id.photo);
			waitUntil(() -> uploaded(photo));
		}
		// My posts also shows the new post first, ahead of the coach's earlier posts 3 and 8.
		Activity_Discovery_Mine mine = start(Activity_Discovery_Mine.class, new Intent(app, Activity_Discovery_Mine.class));
		ListView mineList = (ListView) mine.findViewById(R.id.mlistview);
		waitIds(mineList, id, "3", "8");
		waitUntil(() -> uploaded((ImageView) row(mineList, id).findViewById(R.id.image)));
	}

	@Test
	public void aComplaintsPromptAChosenAreaAndTheServersChecks() {
		login();
		Activity_Discovery_Publish complaint = start(Activity_Discovery_Publish.class,
				new Intent(app, Activity_Discovery_Publish.class).putExtra("showType", 4));
		// showType 4 is the complaint form, with its own empty-text message.
		send(complaint, "");
		assertEquals("吐槽也得写些文字吧~", toastText());

		Activity_Discovery_Publish p = start(Activity_Discovery_Publish.class,
				new Intent(app, Activity_Discovery_Publish.class).putExtra("showType", 1));
		located(p, "福建，福州");
		p.findViewById(R.id.publish_area_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Province row 2 with its first city replaces the located area, and the post is stored as
		// 江苏, 南京. With no photos, PicPath is empty.
		shadowOf((ListView) d.findViewById(R.id.provinces)).performItemClick(2);
		shadowOf((ListView) d.findViewById(R.id.city)).performItemClick(0);
		d.findViewById(R.id.topbar_right).performClick();
		send(p, "招聘科目三教练一名，要求持证三年");
		waitUntil(p::isFinishing);
		assertEquals("江苏", newest().get("Province").getAsString());
		assertEquals("南京", newest().get("City").getAsString());
		assertEquals("", newest().get("PicPath").getAsString());

		Api_Service api = new Api_Service(app);
		ArrayList<BeanPublishPic> ten = new ArrayList<>();
		for (int i = 0; i < 10; i++) ten.add(new BeanPublishPic("discovery/20240607/p" + i + ".jpg"));
		// Calls the API directly. Four characters is under the server's minimum of eight, ten
		// pictures exceed nine, and type 5 is refused. None of these adds a post, so only the
		// publish above takes the count from 10 to 11.
		assertEquals("内容太短了，至少8个字", call(r -> api.PostCircle("1", "收二手车", "福建", "福州", "", "", "0", "0", new ArrayList<>(), r)).getErrInfo());
		assertEquals("最多9张图片", call(r -> api.PostCircle("3", "收二手教练车，价格面议", "福建", "福州", "", "", "0", "0", ten, r)).getErrInfo());
		assertEquals("请选择发布类型", call(r -> api.PostCircle("5", "收二手教练车，价格面议", "福建", "福州", "", "", "0", "0", new ArrayList<>(), r)).getErrInfo());
		assertEquals(11, server.store.list("circles").size());
	}
}
