/*
 * Exercises the album package's photo screens against an in-memory media store and the test
 * server. It covers picking pictures by album or by camera into SoftApplication's chosen map,
 * browsing a list of URLs, cropping a camera shot to a square and uploading it to the object
 * store, and previewing one picture and handing back its id. It also checks how long STS
 * credentials are kept in preferences. MediaProvider is registered under the media store authority
 * in the tests that read or write images, and shoot and camera put pictures into it.
 */
package com.welrotro.widget.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.sdk.android.oss.OSS;
import com.jx885.coach.AppTest;
import com.jx885.coach.Providers;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

/** The photo screens (choose, browse, crop, preview) and the uploads' STS credentials. */
public class PhotoTest extends AppTest {

	/** The device's media store: images with their file, album (bucket) and time taken, in SQLite. */
	public static class MediaProvider extends Providers.ReadOnly {
		/**
		 * Created with SQLiteDatabase.create(null), an in-memory database per provider instance,
		 * so each registration starts empty.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, datetaken INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every Uri is answered from the one images table, with the caller's projection,
			// selection and sort order.
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("images");
			return qb.query(db, projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given Uri, so callers can parse it back, as shoot
			// does.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		/** A file handed to the media scanner (as a file Uri going to the camera is): its row's Uri. */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, arg);
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports image/jpeg.
			return "image/jpeg";
		}
	}

	/** Takes a picture into the media store: its id. */
	private long shoot(String name, String album, long taken) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, picture(name, 40, 30).getPath());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		// parseId reads back the row id that insert appended to the Uri.
		return ContentUris.parseId(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
	}

	/** The camera app: takes a w×h picture into the output the intent names. */
	private void camera(Intent capture, int w, int h) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// EXTRA_OUTPUT may be a media store Uri or a file Uri. When the query finds a row, its
		// _data path is used; otherwise the Uri's own path is.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (Cursor c = app.getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			String path = c != null && c.moveToFirst() ? c.getString(0) : out.getPath();
			// The picture has the requested size, so the screen under test gets a shot of known
			// dimensions to compress or crop.
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
		}
	}

	private static void click(android.widget.AdapterView<?> list, int position) {
		// Fires the item click listener for position, passing a view the adapter builds for that
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Opens the picker for two pictures, once it shows the camera tile and the device's n pictures. */
	private Activity_Photo_Choose choose(int n) {
		Activity_Photo_Choose a = start(Activity_Photo_Choose.class, new Intent(app, Activity_Photo_Choose.class).putExtra("mostChooseNum", 2));
		// The grid holds the n pictures plus the camera tile at position 0, and it fills after
		// start, hence the wait.
		waitUntil(() -> grid(a).getAdapter().getCount() == n + 1);
		return a;
	}

	private static GridView grid(Activity_Photo_Choose a) {
		return (GridView) a.findViewById(R.id.photo_list);
	}

	@Test
	public void choosePicksFromTheMediaStoreByAlbumUpToTheLimitOrByCamera() throws Exception {
		// Registered before shooting, so the inserts below go to this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		shoot("c1.jpg", "Camera", 100);
		// Taken at 100, 200 and 300; newest first, the grid reads camera tile, c2, w1, c1.
		long w1 = shoot("w1.jpg", "WeiXin", 200), c2 = shoot("c2.jpg", "Camera", 300);
		Activity_Photo_Choose a = choose(3);
		GridView grid = grid(a);
		a.findViewById(R.id.bottom_sel_album).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView albums = (ListView) popup.getContentView().findViewById(R.id.album_list);
		// Three rows: all pictures, plus the Camera and WeiXin albums. The test accepts the two
		// albums in either order, so it finds the WeiXin row by its title.
		waitUntil(() -> albums.getAdapter().getCount() == 3);
		assertEquals("所有图片", cell(albums, 0, R.id.title));
		int weixin = cell(albums, 1, R.id.title).equals("WeiXin") ? 1 : 2;
		assertEquals("1张", cell(albums, weixin, R.id.count));
		click(albums, weixin);
		// WeiXin holds one picture, so the grid shows that picture plus the camera tile.
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("WeiXin", text(a, R.id.bottom_sel_album));
		a.findViewById(R.id.bottom_sel_album).performClick();
		// The second click on bottom_sel_album shows the album list again; row 0 brings back all
		// pictures, making four tiles.
		click(albums, 0);
		waitUntil(() -> grid.getAdapter().getCount() == 4);

		// newest first; a third pick is refused, a pick taken back frees a place
		click(grid, 1);
		click(grid, 3);
		click(grid, 2);
		assertEquals("最多只能选择2张", toastText());
		click(grid, 3);
		click(grid, 2);
		assertEquals("确定(2/2)", text(a, R.id.bottom_fixed));
		a.findViewById(R.id.bottom_fixed).performClick();
		assertTrue(a.isFinishing());
		Map<String, String> chosen = SoftApplication.getInstance().getChooseImage();
		// Keys are media store ids as strings in the order picked, and values are file paths.
		assertEquals(Arrays.asList("" + c2, "" + w1), new ArrayList<>(chosen.keySet()));
		assertTrue(chosen.get("" + c2).endsWith("c2.jpg"));

		// the camera tile: the shot comes back alone, compressed
		Activity_Photo_Choose b = choose(3);
		// A picture picked before the camera tile is not in the result, since only one entry comes
		// back.
		click(grid(b), 1);
		click(grid(b), 0);
		IntentForResult cam = shadowOf(b).getNextStartedActivityForResult();
		// The shot is written where the capture intent points before the result is delivered.
		camera(cam.intent, 2400, 1800);
		shadowOf(b).receiveResult(cam.intent, Activity.RESULT_OK, null);
		assertTrue(b.isFinishing());
		chosen = SoftApplication.getInstance().getChooseImage();
		assertEquals(1, chosen.size());
		String key = chosen.keySet().iterator().next();
		assertTrue(key, key.startsWith("camera_"));
		assertTrue(new File(chosen.get(key)).length() > 0);

		// back leaves nothing chosen (the shot is in the media store now)
		Activity_Photo_Choose c = choose(4);
		click(grid(c), 1);
		// Back discards the pick made at position 1.
		c.findViewById(R.id.topbar_back).performClick();
		assertTrue(c.isFinishing());
		assertTrue(SoftApplication.getInstance().getChooseImage().isEmpty());
	}

	/** Viewing only (deleting is run by the album in CoachMainTest), and nothing to show. */
	@Test
	public void browseShowsThePicturesWithoutDeleteUnlessAllowed() {
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg"));
		// imagePosition 1 opens on the second of the three URLs.
		Intent i = new Intent(app, Activity_Photo_Browse.class).putExtra("imagePosition", 1).putExtra("imageUrls", urls);
		Activity_Photo_Browse view = start(Activity_Photo_Browse.class, new Intent(i).putExtra("showType", 0));
		ViewPager pager = (ViewPager) view.findViewById(R.id.browse_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// With showType 0, the topbar's right button is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.topbar_right).getVisibility());

		Activity_Photo_Browse none = start(Activity_Photo_Browse.class, new Intent(i).putExtra("imageUrls", new ArrayList<String>()));
		assertTrue(none.isFinishing());
		assertEquals("没有图片", toastText());
		// With no imageUrls extra at all, the screen also finishes at once.
		Activity_Photo_Browse noList = start(Activity_Photo_Browse.class, new Intent(app, Activity_Photo_Browse.class).putExtra("showType", 0));
		assertTrue(noList.isFinishing());
	}

	@Test
	public void cropCutsASquareFromACameraShotAndUploadsIt() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		login();
		Activity_Photo_Crop a = start(Activity_Photo_Crop.class, new Intent(app, Activity_Photo_Crop.class).putExtra("title", "我的头像").putExtra("showType", 1));
		// The confirm button stays hidden until a shot is loaded.
		assertEquals(View.GONE, a.findViewById(R.id.topbar_right).getVisibility());
		waitForOss();
		a.findViewById(R.id.actionbar_camera).performClick();
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		camera(cam.intent, 300, 200);
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// idle lets the delivered result be handled, so the crop overlay appears.
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.crop_overlay).getVisibility());
		a.findViewById(R.id.topbar_right).performClick();
		// Finishing comes only after the upload, and the result carries the uploaded object's key.
		waitUntil(a::isFinishing);
		String key = shadowOf(a).getResultIntent().getStringExtra("imagePath");
		assertTrue(key, key.matches("coachAlbum/\\d{8}/\\d{14}_\\d{6}\\.jpg"));
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(server.oss.get("coach-1", key)));
		// The shot was 300×200, so equal sides show a square was cut before upload.
		assertEquals(up.getWidth(), up.getHeight());
	}

	@Test
	public void previewShowsOnePictureAndHandsBackItsIdForDeleting() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// 64×48 pixels, so a loaded bitmap 64 wide is this picture and no other.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		server.oss.put("coach-1", "coachAlbum/p.png", png.toByteArray());
		Activity_Photo_Preview a = start(Activity_Photo_Preview.class, new Intent(app, Activity_Photo_Preview.class).putExtra("showType", 1)
				.putExtra("imgUrl", server.url() + "/coach-1/coachAlbum/p.png").putExtra("imgId", "g-7"));
		ImageView image = (ImageView) a.findViewById(R.id.perview_image);
		waitUntil(() -> bitmap(image) != null && bitmap(image).getWidth() == 64);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_opt).getVisibility());
		a.findViewById(R.id.bottom_fixed).performClick();
		// The id given as imgId comes back unchanged in the result.
		assertEquals("g-7", shadowOf(a).getResultIntent().getStringExtra("imgId"));
	}

	@Test
	public void stsCredentialsAreKeptFor45MinutesThenFetchedAgain() throws Exception {
		login();
		final OSS[] client = new OSS[1];
		ApiPublic.GetStstoken(app, p -> client[0] = (OSS) p[0]);
		waitUntil(() -> client[0] != null);
		String first = UtilPref.getPreference(app, "AccessKeyId", "");
		client[0] = null;
		// kept: answered at once, without the server
		server.store.dropSessions();
		ApiPublic.GetStstoken(app, p -> client[0] = (OSS) p[0]);
		assertNotNull(client[0]);
		assertEquals(first, UtilPref.getPreference(app, "AccessKeyId", ""));

		login();
		// After a fresh login, the access time is set to 46 minutes ago, just past 45. The next
		// call fetches new credentials, which shows as a different AccessKeyId.
		UtilPref.setPreference(app, "OSS_ACCESS_TIME", System.currentTimeMillis() - 46 * 60 * 1000L);
		client[0] = null;
		ApiPublic.GetStstoken(app, p -> client[0] = (OSS) p[0]);
		waitUntil(() -> client[0] != null);
		assertNotEquals(first, UtilPref.getPreference(app, "AccessKeyId", ""));
	}
}
