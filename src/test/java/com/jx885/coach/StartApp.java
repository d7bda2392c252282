/*
 * Drives the real start-up path from end to end. It gets the launcher activity from the package
 * manager and lets the splash open its next screen for a result. It then logs in by typing into
 * that screen against the test server and hands the result back to the splash by hand. Finally it
 * opens the main screen once its news list fills. Each step is drawn from the decor view into a
 * bitmap and saved as a PNG, which needs native graphics mode.
 */
package com.jx885.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jx885.coach.ui.Activity_Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README: mvn -q test -Dtest=StartApp): runs the replacement server, launches the
 * manifest's launcher activity as the host does and follows the app through Splash, Login (nobody is
 * logged in), a login with the demo coach, and Main with its news tab, saving a PNG of each screen
 * under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		shot(splash, "1-splash");

		// Advances the looper clock by 1.1 s so the splash's delayed work runs and it asks for the
		// next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent toLogin = shadowOf(splash).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(Class.forName(toLogin.getComponent().getClassName())
				.asSubclass(Activity.class), toLogin).setup().get();
		shot(login, "2-login");

		((EditText) login.findViewById(R.id.login_account_auto)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password_et)).setText(PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		// The login screen finishes once the server accepts the account.
		waitUntil(login::isFinishing);
		// Robolectric does not deliver the result to the splash by itself, so the login's result
		// code and intent are passed back here. This makes the splash go on to start the main
		// screen.
		shadowOf(splash).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		Intent toMain = nextStarted();
		assertEquals(Activity_Main.class.getName(), toMain.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(Activity_Main.class, toMain).setup().get();
		waitUntil(() -> {
			ListView news = (ListView) main.findViewById(R.id.mlistview);
			return news != null && news.getAdapter() != null && news.getAdapter().getCount() > 2;
		});
		shot(main, "3-main");
	}

	private static void shot(Activity activity, String name) throws Exception {
		// Idling first runs pending layout and posted work, so the drawn screen shows its current
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The isDirectory check comes first because mkdirs returns false when the folder already
		// exists.
		assertTrue(dir.isDirectory() || dir.mkdirs());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
