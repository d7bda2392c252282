package com.jx885.coach.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.ui.Fragment_Home_Discovery;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.welrotro.widget.album.Activity_Photo_Choose;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** What the circle's tests share: the tab from the app's start, the rows of a feed, dialogs, picked pictures. */
abstract class DiscoveryBase extends AppTest {
	protected ActivityController<Activity_Main> main;

	/** Logs in, opens Main as after the login and taps the circle tab. */
	protected Activity_Main openTab() {
		login();
		main = Robolectric.buildActivity(Activity_Main.class, new Intent(app, Activity_Main.class)).setup();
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

	protected static String footer(ListView l) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		return ((TextView) a.getView(a.getCount() - 1, null, l).findViewById(R.id.footer_text)).getText().toString();
	}

	protected static void clickFooter(ListView l) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		a.getView(a.getCount() - 1, null, l).findViewById(R.id.footer_layout).performClick();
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
		shadowOf(Looper.getMainLooper()).idle();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Makes one call to the server as the app does and returns its result. */
	protected static BeanRequest await(Consumer<ApiRequest> call) {
		BeanRequest[] r = new BeanRequest[1];
		call.accept(bean -> r[0] = bean);
		waitUntil(() -> r[0] != null);
		return r[0];
	}

	/** The header's cover: "更换封面", a picture from Photo_Choose, the upload to OSS and PostIndexpic. */
	protected void changeCover(ActivityController<?> screen, View cover) throws Exception {
		cover.performClick();
		choose("更换封面");
		Intent pick = nextStarted();
		assertEquals(Activity_Photo_Choose.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("mostChooseNum", 0));
		waitUntil(() -> UtilPref.getPreference(app, "OSS_ACCESS_TIME", 0L) > 0);
		picked(1);
		screen.pause().resume();
		waitUntil(() -> !UserKeeper.get(app, "indexpic", "").isEmpty());
		String key = UserKeeper.get(app, "indexpic", "");
		assertTrue(key, key.startsWith("coachAlbum/"));
		assertEquals(key, server.store.find("coaches", "ID", 1).get("indexpic").getAsString());
		assertNotNull(server.oss.get("coach-1", key));
	}

	/** Pictures as Activity_Photo_Choose hands them over: real JPEG files in the shared choice. */
	protected void picked(int n) throws Exception {
		LinkedHashMap<String, String> chosen = new LinkedHashMap<>();
		for (int i = 0; i < n; i++) {
			File f = new File(app.getCacheDir(), "camera_" + i + ".jpg");
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
			chosen.put(String.valueOf(i), f.getAbsolutePath());
		}
		SoftApplication.getInstance().setChooseImage(chosen);
	}
}
