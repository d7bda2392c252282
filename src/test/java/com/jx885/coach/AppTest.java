package com.jx885.coach;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.UserKeeper;
import com.jx885.stub.CoachServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: a fresh replacement server for each test with the app's settings pointed
 * at it, and the waits a test needs while the app's requests run on background threads and post
 * their results to the main looper.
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
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) fail("timed out waiting");
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs the demo coach in through Api_Common.Postuser and keeps it as the login screen does. */
	protected BeanCoach login() {
		final BeanRequest[] result = new BeanRequest[1];
		new Api_Common(app).Postuser(PHONE, PASSWORD, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				result[0] = bean;
			}
		});
		waitUntil(() -> result[0] != null);
		assertTrue(result[0].getErrInfo(), result[0].isSuccess());
		BeanCoach user = new Gson().fromJson(result[0].getData().toString(), BeanCoach.class);
		UserKeeper.keepUserInfo(app, user);
		UserKeeper.setAccountPasswd(app, PHONE, PASSWORD);
		ACache.get(app).put("cache_user", user);
		return user;
	}

	/** Creates, starts and resumes the activity, as the host does for an intent. */
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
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
}
