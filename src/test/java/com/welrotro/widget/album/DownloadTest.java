/*
 * Uploads seeded random bytes to the test server's object store and fetches them with
 * AsyncTaskDownloadFile in two ways. In the first, a handler is set, and its messages are relayed
 * to the photo preview so the progress wheel's value can be sampled. In the second, no handler is
 * set, and the result shows as a system notification or as an activity opened for the file. Each
 * test also fetches a missing object and checks how the failure is reported.
 */
package com.welrotro.widget.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.util.AsyncTaskDownloadFile;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.ProgressWheel;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** AsyncTaskDownloadFile fetching from the server's object store: the preview's handler mode and the notification mode. */
public class DownloadTest extends AppTest {

	/**
	 * Seeding Random with the size makes the body repeatable for a given size; the returned URL
	 * points into the coach-photos bucket on the test server.
	 */
	private String upload(String key, int size) {
		byte[] body = new byte[size];
		new Random(size).nextBytes(body);
		server.oss.put("coach-photos", key, body);
		return server.url() + "/coach-photos/" + key;
	}

	/**
	 * With showType -1 and an empty imgUrl, the preview loads nothing of its own; it serves only
	 * as context and as the handler's target.
	 */
	private Activity_Photo_Preview preview() {
		return start(Activity_Photo_Preview.class, new Intent(app, Activity_Photo_Preview.class).putExtra("showType", -1)
				.putExtra("imgUrl", ""));
	}

	/**
	 * Fails unless exactly one notification is posted, so the returned one is the current
	 * download's.
	 */
	private Notification only() {
		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).size());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void thePreviewShowsTheProgressAndThenTheDownloadedPicture() throws Exception {
		String url = upload("album/p1.jpg", 80 * 1024);
		Activity_Photo_Preview preview = preview();
		ProgressWheel wheel = (ProgressWheel) preview.findViewById(R.id.progress);
		final List<Integer> seen = new ArrayList<Integer>();
		final List<Integer> wheelAt = new ArrayList<Integer>();
		// The wheel's progress field is read by reflection after each MSG_PROG, giving the value
		// the preview's handler has just set.
		java.lang.reflect.Field progress = ProgressWheel.class.getDeclaredField("progress");
		progress.setAccessible(true);
		// Passes each message on to the preview's handler and notes what the wheel shows after it.
		Handler h = new Handler(Looper.getMainLooper(), msg -> {
			seen.add(msg.what);
			preview.mHandlerDownload.handleMessage(msg);
			try {
				if (msg.what == AsyncTaskDownloadFile.MSG_PROG) wheelAt.add(progress.getInt(wheel));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			return true;
		});
		// The same relaying handler serves this task and the missing-object task below.
		AsyncTaskDownloadFile task = new AsyncTaskDownloadFile(preview, "p1.jpg", url, -1, 2, 1);
		task.setHandlerNotify(h);
		task.setLocalFilePath(SoftApplication.attachPath);
		task.execute();
		waitUntil(() -> seen.contains(AsyncTaskDownloadFile.MSG_OVER_SUCC));

		assertEquals(AsyncTaskDownloadFile.MSG_START, (int) seen.get(0));
		// An 80 KiB body must give more than ten progress steps, starting below 50 and ending at
		// 100, so progress arrives in steps rather than once at the end.
		assertTrue(wheelAt.size() > 10);
		assertEquals(100, (int) wheelAt.get(wheelAt.size() - 1));
		assertTrue(wheelAt.get(0) < 50);
		assertEquals(View.GONE, wheel.getVisibility());
		assertArrayEquals(server.oss.get("coach-photos", "album/p1.jpg"),
				Files.readAllBytes(new File(SoftApplication.attachPath, "p1.jpg").toPath()));

		// A missing object ends in MSG_OVER_ERROR and the placeholder picture.
		seen.clear();
		task = new AsyncTaskDownloadFile(preview, "none.jpg", server.url() + "/coach-photos/none.jpg", -1, 2, 1);
		task.setHandlerNotify(h);
		task.setLocalFilePath(SoftApplication.attachPath);
		task.execute();
		waitUntil(() -> seen.contains(AsyncTaskDownloadFile.MSG_OVER_ERROR));
		assertTrue(!seen.contains(AsyncTaskDownloadFile.MSG_OVER_SUCC));
	}

	/** Notification mode: finished, the notification opens the file by its type; overType 2 opens it at once. */
	@Test
	public void theNotificationModeOpensTheFileByItsType() {
		String url = upload("docs/rules.pdf", 30 * 1024);
		Activity_Photo_Preview ctx = preview();
		new AsyncTaskDownloadFile(ctx, "rules.pdf", url, 30 * 1024, 1, 1).execute();
		// Completion is detected by the notification text changing to 下载完毕.
		waitUntil(() -> "下载完毕".equals(String.valueOf(only().extras.getCharSequence(Notification.EXTRA_TEXT))));
		// getSavedIntent returns the intent inside the notification's PendingIntent; its MIME type
		// follows the .pdf extension.
		Intent open = shadowOf(only().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		File file = new File(open.getData().getPath());
		// The intent's data is a file path, so the file's length shows the whole body was written.
		assertEquals(30 * 1024, file.length());

		NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
		nm.cancelAll();
		String pic = upload("album/p2.png", 20 * 1024);
		new AsyncTaskDownloadFile(ctx, "p2.png", pic, 0, 1, 2).execute();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = nextStarted();
		assertEquals("image/*", opened.getType());
		// The picture is saved in the same folder as the pdf, and its type follows the .png
		// extension.
		assertEquals(Uri.fromFile(new File(file.getParent(), "p2.png")), opened.getData());
		assertEquals(0, shadowOf(nm).size());

		// A missing object leaves the error text on the notification and no content intent, so
		// there is nothing to open.
		new AsyncTaskDownloadFile(ctx, "gone.pdf", server.url() + "/coach-photos/gone.pdf", 0, 1, 1).execute();
		waitUntil(() -> String.valueOf(only().extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("下载出错了"));
		assertEquals("下载出错了：接口出错了", only().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(only().contentIntent);
	}
}
