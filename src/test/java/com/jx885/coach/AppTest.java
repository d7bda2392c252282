package com.jx885.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.stub.CoachServer;
import com.welrotro.widget.album.Activity_Photo_Choose;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Base of the app's tests: a fresh replacement server for each test with the app's settings pointed
 * at it, the waits a test needs while the app's requests run on background threads and post their
 * results to the main looper, and the ways a test works the screens (typing, dialogs, lists).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	protected CoachServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = CoachServer.start(0);
		server.setSystemProperties();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds, for at most 15 s. The looper's clock moves on
	 * with the real time spent waiting, so work the app posts with a delay after a reply still runs.
	 */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				idleFor(20);
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) fail("timed out waiting");
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what the main looper has due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on, running the delays and animations that fall due. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Makes one call of the app's api classes and waits for its result. */
	public static BeanRequest call(Consumer<ApiRequest> request) {
		final BeanRequest[] result = new BeanRequest[1];
		request.accept(bean -> result[0] = bean);
		waitUntil(() -> result[0] != null);
		return result[0];
	}

	/** Logs the demo coach in through Api_Common.Postuser and keeps it as the login screen does. */
	protected BeanCoach login() {
		BeanRequest result = call(r -> new Api_Common(app).Postuser(PHONE, PASSWORD, r));
		assertTrue(result.getErrInfo(), result.isSuccess());
		BeanCoach user = new Gson().fromJson(result.getData().toString(), BeanCoach.class);
		UserKeeper.keepUserInfo(app, user);
		UserKeeper.setAccountPasswd(app, PHONE, PASSWORD);
		ACache.get(app).put("cache_user", user);
		return user;
	}

	/** The demo coach's record on the server. */
	protected JsonObject coach() {
		return server.store.find("coaches", "ID", 1);
	}

	/** The user the app keeps in its cache, as its save callbacks leave it. */
	protected BeanCoach cachedUser() {
		return (BeanCoach) ACache.get(app).getAsObject("cache_user");
	}

	/** Creates, starts and resumes the activity, as the host does for an intent. */
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Opens the tab page as the login or a notice does (showType 0: none). The server answers only
	 * once the screen is up, as a phone's answers come after its window shows.
	 */
	protected ActivityController<Activity_Main> mainController(int showType) {
		Intent i = new Intent(app, Activity_Main.class);
		if (showType > 0) i.putExtra("showType", showType);
		synchronized (server.store) {
			return Robolectric.buildActivity(Activity_Main.class, i).setup();
		}
	}

	protected Activity_Main main(int showType) {
		return mainController(showType).get();
	}

	/** The text of the last toast the app showed (UtilToast's view or a plain one). */
	protected static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
		return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
	}

	/** The next activity the app asked to start (fails when there is none). */
	protected Intent nextStarted() {
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null) fail("no activity was started");
		return i;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** Types into the input dialog shown last (UtilDialogInput) and confirms it. */
	protected static void input(String value) {
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.dialog_input, value);
		d.findViewById(R.id.topbar_right).performClick();
	}

	/** Types into the search dialog shown last (DialogSearch) and searches. */
	protected static void search(String value) {
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.dialog_search_input, value);
		d.findViewById(R.id.dialog_search_btn).performClick();
	}

	/** The newest dialog on screen that has the view. */
	protected static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
		}
		return null;
	}

	/** Waits for the message box (UtilDialog.MsgBox) and taps its confirm button. */
	protected static void confirm() {
		waitUntil(() -> dialogWith(R.id.dialog_btn1) != null);
		dialogWith(R.id.dialog_btn1).findViewById(R.id.dialog_btn1).performClick();
	}

	/** The list's rows, without its headers and footers. */
	protected static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The screen's list (R.id.mlistview) once it shows that many rows. */
	protected static ListView list(View root, int count) {
		waitUntil(() -> root.findViewById(R.id.mlistview) != null && rows((ListView) root.findViewById(R.id.mlistview)) == count);
		return (ListView) root.findViewById(R.id.mlistview);
	}

	protected static ListView list(Activity a, int count) {
		return list(a.getWindow().getDecorView(), count);
	}

	/** The text of a view in the list's row at that position (headers count). */
	protected static String cell(ListView l, int position, int id) {
		return text(l.getAdapter().getView(position, null, l), id);
	}

	/** The list's footer (its last row). */
	protected static View footerView(ListView l) {
		ListAdapter a = l.getAdapter();
		return a.getView(a.getCount() - 1, null, l);
	}

	protected static String footer(ListView l) {
		return text(footerView(l), R.id.footer_text);
	}

	/** Taps the list's footer, which loads the page it names. */
	protected static void clickFooter(ListView l) {
		footerView(l).findViewById(R.id.footer_layout).performClick();
	}

	/** The view of the pager's page whose arguments name this showType. */
	protected static View tab(FragmentActivity a, int showType) {
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getArguments() != null && f.getArguments().getInt("showType", -9) == showType) return f.getView();
		}
		throw new AssertionError("no tab " + showType);
	}

	/** A JPEG of w×h pixels in the cache folder, as a camera or the photo picker leaves one. */
	protected File picture(String name, int w, int h) throws Exception {
		File f = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Waits for the OSS credentials (GetStstoken) an upload screen asks for as it opens. */
	protected void waitForOss() {
		waitUntil(() -> UtilPref.getPreference(app, "OSS_ACCESS_TIME", 0L) > 0);
	}

	/**
	 * Answers the Activity_Photo_Choose the screen opened (for at most max pictures) as the picker
	 * does: the pictures in the shared choice, then back to the screen, which uploads them.
	 */
	protected void pickPhotos(ActivityController<?> screen, int max, File... pictures) {
		Intent i = nextStarted();
		assertEquals(Activity_Photo_Choose.class.getName(), i.getComponent().getClassName());
		assertEquals(max, i.getIntExtra("mostChooseNum", 0));
		waitForOss();
		for (File f : pictures) SoftApplication.getInstance().getChooseImage().put(f.getName(), f.getPath());
		screen.pause().resume();
	}

	/** The picture the view shows, or null. */
	protected static Bitmap bitmap(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** Whether the view shows one of the uploaded pictures, which are wider than tall (the placeholders are square). */
	protected static boolean uploaded(ImageView v) {
		return bitmap(v) != null && bitmap(v).getWidth() > bitmap(v).getHeight();
	}

	/** The drawable resource the view shows. */
	protected static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
