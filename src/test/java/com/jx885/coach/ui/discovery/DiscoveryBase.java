package com.jx885.coach.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.ui.Fragment_Home_Discovery;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the circle's tests share: the tab from the app's start, the rows of a feed, dialogs, picked pictures. */
abstract class DiscoveryBase extends AppTest {
	protected ActivityController<Activity_Main> main;

	/** Logs in, opens Main as after the login and taps the circle tab. */
	protected Activity_Main openTab() {
		login();
		main = mainController(0);
		Activity_Main m = main.get();
		m.findViewById(R.id.main_tab_find).performClick();
		feed(m);
		return m;
	}

	/** The feed of the circle tab, once the tab shows. */
	protected static ListView feed(Activity_Main m) {
		waitUntil(() -> {
			Fragment f = m.getSupportFragmentManager().findFragmentByTag(Fragment_Home_Discovery.TAG);
			return f != null && f.isVisible();
		});
		return (ListView) m.getSupportFragmentManager().findFragmentByTag(Fragment_Home_Discovery.TAG).getView().findViewById(R.id.mlistview);
	}

	/** The IDs of the posts in the list, top first. */
	protected static List<String> ids(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof BeanCircle) out.add(((BeanCircle) o).getID());
		}
		return out;
	}

	/** Waits until the list has loaded these posts, in this order. */
	protected static void waitIds(ListView l, String... ids) {
		waitUntil(() -> ids(l).equals(Arrays.asList(ids)) && !footer(l).equals("加载中..."));
	}

	/** The row of the post, as the list shows it. */
	protected static View row(ListView l, String id) {
		int pos = l.getHeaderViewsCount() + ids(l).indexOf(id);
		return Common.getViewByPosition(pos, l);
	}

	/** Taps the button with this text in the dialog shown last. */
	protected static void choose(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View b = find(d.getWindow().getDecorView(), text);
		assertNotNull("no " + text, b);
		b.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Lets the row animations (like, delete) run out. */
	protected static void settle() {
		idleFor(2000);
	}

	/** The header's cover: "更换封面", a picture from Photo_Choose, the upload to OSS and PostIndexpic. */
	protected void changeCover(ActivityController<?> screen, View cover) throws Exception {
		cover.performClick();
		choose("更换封面");
		pickPhotos(screen, 1, picture("cover.jpg", 640, 480));
		waitUntil(() -> !UserKeeper.get(app, "indexpic", "").isEmpty());
		String key = UserKeeper.get(app, "indexpic", "");
		assertTrue(key, key.startsWith("coachAlbum/"));
		assertEquals(key, coach().get("indexpic").getAsString());
		assertNotNull(server.oss.get("coach-1", key));
	}
}
