/*
 * Checks the my-posts screen reached from the circle tab's header. It lists only the logged-in
 * coach's posts, opens their detail marked as own, publishes through the type menu, and changes
 * the cover and the avatar. openMine builds the screen from the intent the tap started and returns
 * its controller, so picked-photo and crop results can be delivered to it.
 */
package com.jx885.coach.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.ui.user.Activity_UserInfo;
import com.jx885.coach.util.UserKeeper;
import com.welrotro.widget.album.Activity_Photo_Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** My posts (Activity_Discovery_Mine), opened from the circle tab's header. */
public class MineTest extends DiscoveryBase {

	private ActivityController<Activity_Discovery_Mine> openMine() {
		openTab().findViewById(R.id.head_bg).performClick();
		return Robolectric.buildActivity(Activity_Discovery_Mine.class, nextStarted()).setup();
	}

	@Test
	public void listsMyPostsOpensTheirDetailAndPublishes() {
		Activity_Discovery_Mine mine = openMine().get();
		ListView l = (ListView) mine.findViewById(R.id.mlistview);
		// Posts 3 and 8 are the coach's own. Post 3 also shows in the circle feed and post 8 in
		// the complaints feed, so this list mixes both.
		waitIds(l, "3", "8");
		assertEquals("就这么多啦~", footer(l));

		// Position 1 is the first post past the header, and the detail receives it with isMe set.
		shadowOf(l).performItemClick(1);
		Intent detail = nextStarted();
		assertEquals(Activity_Discovery_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", ((BeanCircle) detail.getSerializableExtra("data")).getID());
		assertTrue(detail.getBooleanExtra("isMe", false));

		mine.findViewById(R.id.head_btn_publish).performClick();
		// 场地合作 maps to showType 2, the same Type the published post is stored with.
		choose("场地合作");
		Intent publish = nextStarted();
		assertEquals(Activity_Discovery_Publish.class.getName(), publish.getComponent().getClassName());
		assertEquals(2, publish.getIntExtra("showType", 0));
	}

	@Test
	public void changesTheCoverAndTheAvatar() throws Exception {
		ActivityController<Activity_Discovery_Mine> c = openMine();
		Activity_Discovery_Mine mine = c.get();
		changeCover(c, mine.findViewById(R.id.discovery_bg));

		mine.findViewById(R.id.head_bg).performClick();
		Intent profile = nextStarted();
		assertEquals(Activity_UserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals(1, profile.getIntExtra("showType", 0));

		// Once a headpic is stored, the same tap starts the crop screen for a result instead of
		// the profile. The returned key is then saved locally and on the coach record.
		UserKeeper.set(app, "headpic", "coachAlbum/20240101/20240101080000_100001.jpg");
		mine.findViewById(R.id.head_bg).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(Activity_Photo_Crop.class.getName(), crop.intent.getComponent().getClassName());
		String key = "coachAlbum/20240607/20240607101500_204817.jpg";
		shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", key));
		waitUntil(() -> key.equals(UserKeeper.get(app, "headpic", "")));
		assertEquals(key, coach().get("headpic").getAsString());
	}
}
