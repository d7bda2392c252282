/*
 * Exercises the coach's card editor end to end. Each test opens the card through card(), edits a
 * field, address, class or picture through the UI, and checks both the screen and the server's
 * store or object storage. card() logs in, runs the looper past the delayed loads and waits for
 * the name and the three progress views to settle, so each test starts from a loaded card. Child
 * screens (map picker, address editor, photo browser) are started by hand from the caught intents.
 * Their results are fed back with receiveResult, innermost screen first.
 */
package com.jx885.coach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.welrotro.widget.album.Activity_Photo_Browse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/** The coach's card editor (Activity_CoachMain, Fragment_CoachMain_Info in showType 1) against the server. */
public class CoachMainTest extends AppTest {

	/** Logs in and opens the card, with its delayed class, address and album loads run. */
	private ActivityController<Activity_CoachMain> card() {
		login();
		ActivityController<Activity_CoachMain> c = Robolectric.buildActivity(Activity_CoachMain.class).setup();
		Activity a = c.get();
		// The class, address and album loads are delayed, so 1.3 s of looper time runs before the
		// wait for them to finish.
		idleFor(1300);
		// The card counts as loaded once the name is filled and none of the three progress views
		// is shown.
		waitUntil(() -> !text(a, R.id.coach_info_name).isEmpty() && !a.findViewById(R.id.coach_info_class_progress).isShown()
				&& !a.findViewById(R.id.coach_info_address_progress).isShown() && !a.findViewById(R.id.coach_info_album_progress).isShown());
		return c;
	}

	/**
	 * The class and address lists are plain ViewGroups, so a row is the container's i-th child
	 * view rather than an adapter item.
	 */
	private static View row(Activity a, int list, int i) {
		return ((ViewGroup) a.findViewById(list)).getChildAt(i);
	}

	private static int rows(Activity a, int list) {
		return ((ViewGroup) a.findViewById(list)).getChildCount();
	}

	@Test
	public void eachFieldIsSavedAndShownAgainAfterAReload() {
		Activity_CoachMain a = card().get();
		assertEquals("王建国", text(a, R.id.coach_info_name));
		// ispl 否: no sparring tab
		assertEquals(View.GONE, a.findViewById(R.id.coachmain_sparring).getVisibility());

		// name, school, 教练说 and memo, each in its input dialog; the memo may be emptied, the name not
		int[] fields = { R.id.coach_info_name, R.id.coach_info_school, R.id.coach_info_profile, R.id.coach_info_remark };
		String[] values = { "王建业", "东方驾校二分校", "安全第一", "" };
		// Each field opens its own input dialog, and the loop waits for the new value to show
		// before the next click. f is a final copy of i for use in the lambda.
		for (int i = 0; i < fields.length; i++) {
			int f = i;
			a.findViewById(fields[f]).performClick();
			input(values[f]);
			waitUntil(() -> values[f].equals(text(a, fields[f])));
		}
		// Once the school is typed in by hand, the stored SchoolID is -1.
		assertEquals(-1, coach().get("SchoolID").getAsInt());
		a.findViewById(R.id.coach_info_name).performClick();
		// Unlike the memo, an empty name is refused with a toast.
		input("");
		assertEquals("你什么都没输入哟~", toastText());
		// Each click flips a feature box. The reload below shows feature 2 checked and feature 3
		// unchecked, and the save stores the chosen features as one comma-joined string in
		// myservies.
		a.findViewById(R.id.features_2).performClick();
		a.findViewById(R.id.features_3).performClick();
		a.findViewById(R.id.mViewFeatures_btnSave).performClick();
		waitUntil(() -> !a.findViewById(R.id.mViewFeatures_btnSave).isShown());
		assertEquals("一人一车,随到随学,耐心细致", coach().get("myservies").getAsString());

		// The card is finished and opened afresh, so every value shown afterwards comes back from
		// the server.
		a.finish();
		Activity_CoachMain again = card().get();
		for (int i = 0; i < fields.length; i++) assertEquals(values[i], text(again, fields[i]));
		assertTrue(((CheckBox) again.findViewById(R.id.features_2)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.features_3)).isChecked());

		// the phone row asks first, then opens Account_Modify
		again.findViewById(R.id.coach_info_phone).performClick();
		// confirm() answers the question dialog; only after that is Account_Modify started.
		confirm();
		assertEquals(Activity_Account_Modify.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void anAddressIsPickedOnTheMapPerfectedAddedAndDeleted() {
		Activity_CoachMain a = card().get();
		// The stored coach starts with two addresses.
		assertEquals(2, rows(a, R.id.coach_info_address_layout));
		View first = row(a, R.id.coach_info_address_layout, 0);
		assertEquals("江宁区天元东路88号训练场", text(first, R.id.coach_address_info));

		a.findViewById(R.id.coach_info_address_btnadd).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		Activity_Address_Item_Map map = start(Activity_Address_Item_Map.class, req.intent);
		ListView list = (ListView) map.findViewById(R.id.listview);
		// centred on the device (福州, 五一广场): the places around it; then a keyword search in the city
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// The first place listed is the one nearest the device.
		assertEquals("五一广场", ((PoiInfo) list.getAdapter().getItem(0)).name);
		map.findViewById(R.id.actionbar_search).performClick();
		search("驾");
		waitUntil(() -> list.getAdapter().getCount() == 2 && "鼓楼驾驶培训中心".equals(((PoiInfo) list.getAdapter().getItem(0)).name));
		// Picking the second result (position 1) prefills the next screen's input with that
		// place's name, as the following assertion shows.
		list.performItemClick(null, 1, 0);
		idle();
		map.findViewById(R.id.actionbar_accept).performClick();
		IntentForResult perfect = shadowOf(map).getNextStartedActivityForResult();
		Activity_Address_Item_Perfect p = start(Activity_Address_Item_Perfect.class, perfect.intent);
		EditText text = (EditText) p.findViewById(R.id.address_perfect_input);
		assertEquals("金山驾校训练场", text.getText().toString());
		text.append("东门");
		p.findViewById(R.id.address_perfect_address_save).performClick();
		// Results are fed back innermost first: the editor's result goes to the map screen, which
		// then finishes with its own result for the card.
		shadowOf(map).receiveResult(perfect.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertTrue(map.isFinishing());

		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		waitUntil(() -> rows(a, R.id.coach_info_address_layout) == 3);
		// The new row stores the edited text and the picked place's coordinates in map_jd and
		// map_wd as four-decimal strings.
		JsonObject added = server.store.find("addresses", "addtext", "金山驾校训练场东门");
		assertEquals(1, added.get("coachid").getAsInt());
		assertEquals("119.2716", added.get("map_jd").getAsString());
		assertEquals("26.0392", added.get("map_wd").getAsString());

		// tapping an address changes that one in place
		row(a, R.id.coach_info_address_layout, 2).findViewById(R.id.coach_address_info).performClick();
		// Tapping the third row's text runs the same map-then-editor chain again, but the result
		// updates that row instead of adding one.
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		Activity_Address_Item_Map editMap = start(Activity_Address_Item_Map.class, edit.intent);
		ListView places = (ListView) editMap.findViewById(R.id.listview);
		waitUntil(() -> places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		editMap.findViewById(R.id.actionbar_accept).performClick();
		IntentForResult editPerfect = shadowOf(editMap).getNextStartedActivityForResult();
		Activity_Address_Item_Perfect editText = start(Activity_Address_Item_Perfect.class, editPerfect.intent);
		((EditText) editText.findViewById(R.id.address_perfect_input)).append("北门");
		editText.findViewById(R.id.address_perfect_address_save).performClick();
		shadowOf(editMap).receiveResult(editPerfect.intent, Activity.RESULT_OK, shadowOf(editText).getResultIntent());
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editMap).getResultIntent());
		// Waits until both the stored text and the third row show the appended text; the row count
		// stays at three.
		waitUntil(() -> added.get("addtext").getAsString().endsWith("北门")
				&& added.get("addtext").getAsString().equals(text(row(a, R.id.coach_info_address_layout, 2), R.id.coach_address_info)));
		assertEquals(3, rows(a, R.id.coach_info_address_layout));

		// deleted after the question
		first.findViewById(R.id.coach_address_del).performClick();
		// first is the row captured at the start. After the confirm, stored ID 1 is gone while ID
		// 3 remains.
		confirm();
		waitUntil(() -> rows(a, R.id.coach_info_address_layout) == 2);
		assertNull(server.store.find("addresses", "ID", 1));
		assertNotNull(server.store.find("addresses", "ID", 3));
	}

	@Test
	public void classesAreAddedEditedAndDeleted() {
		Activity_CoachMain a = card().get();
		// The stored coach starts with two classes on the card.
		assertEquals(2, rows(a, R.id.coach_info_class_layout));
		a.findViewById(R.id.coach_info_class_btnadd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// With name and price filled but no memo, the save is refused.
		type(d, R.id.addclass_et_name, "C1夜间班");
		type(d, R.id.addclass_et_price, "4999.9");
		d.findViewById(R.id.addclass_btn_save).performClick();
		assertEquals("描述不可为空", toastText());
		type(d, R.id.addclass_et_memo, "晚上练车");
		// A lone "." fails the price format check.
		type(d, R.id.addclass_et_price, ".");
		d.findViewById(R.id.addclass_btn_save).performClick();
		assertEquals("费用格式不正确", toastText());
		type(d, R.id.addclass_et_price, "4999.9");
		d.findViewById(R.id.addclass_btn_save).performClick();
		waitUntil(() -> rows(a, R.id.coach_info_class_layout) == 3);
		JsonObject added = server.store.find("classes", "name", "C1夜间班");
		// The price 4999.9 is stored as 4999, and the edit dialog shows it the same way.
		assertEquals(4999, added.get("price").getAsInt());

		View row = row(a, R.id.coach_info_class_layout, 2);
		row.performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("4999", text(d, R.id.addclass_et_price));
		type(d, R.id.addclass_et_price, "4500");
		d.findViewById(R.id.addclass_btn_save).performClick();
		// The row shows the price with a ￥ prefix; the edit changes the existing class in the
		// store.
		waitUntil(() -> "￥4500".equals(text(row, R.id.class_price)));
		assertEquals(4500, added.get("price").getAsInt());
		// The edit does not add a class, so the store still holds four classes while the card
		// lists three.
		assertEquals(4, server.store.list("classes").size());

		row.findViewById(R.id.class_del).performClick();
		confirm();
		waitUntil(() -> rows(a, R.id.coach_info_class_layout) == 2);
		assertNull(server.store.find("classes", "name", "C1夜间班"));
	}

	@Test
	public void theCoverIsUploadedAndTheAlbumIsBrowsedAndTrimmed() throws Exception {
		ActivityController<Activity_CoachMain> c = card();
		Activity_CoachMain a = c.get();
		// topbar_right starts the picture picker, and pickPhotos hands back one 1600×900 file.
		a.findViewById(R.id.topbar_right).performClick();
		pickPhotos(c, 1, picture("cover.jpg", 1600, 900));
		waitUntil(() -> !UserKeeper.get(app, "indexpic", "").isEmpty());
		String key = coach().get("indexpic").getAsString();
		assertEquals(key, UserKeeper.get(app, "indexpic", ""));
		// The upload key is coachAlbum/, then 8 digits, a slash, 14 digits, an underscore, 6
		// digits and .jpg, as the regex checks.
		assertTrue(key, key.matches("coachAlbum/\\d{8}/\\d{14}_\\d{6}\\.jpg"));
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.oss.get("coach-1", key)));
		// The object stored in bucket coach-1 is scaled so that neither side exceeds 1200.
		assertTrue(stored.getWidth() <= 1200 && stored.getHeight() <= 1200);
		// The picked-image selection is emptied after the upload.
		assertTrue(SoftApplication.getInstance().getChooseImage().isEmpty());

		// the album preview: the second picture, paged on to the third in the browser and deleted there
		a.findViewById(R.id.album_layout_2).performClick();
		IntentForResult browse = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Activity_Photo_Browse.class.getName(), browse.intent.getComponent().getClassName());
		// The second tile opens the browser with all three album URLs.
		assertEquals(3, browse.intent.getStringArrayListExtra("imageUrls").size());
		Activity_Photo_Browse b = start(Activity_Photo_Browse.class, browse.intent);
		((ViewPager) b.findViewById(R.id.browse_viewpager)).setCurrentItem(2);
		b.findViewById(R.id.topbar_right).performClick();
		shadowOf(a).receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(b).getResultIntent());
		// the preview shows the two left, and its last tile opens the album editor
		waitUntil(() -> UtilPref.getPreference(app, "is_lack_album_count", 0) == 2 && !a.findViewById(R.id.coach_info_album_progress).isShown());
		// Only picture ID 3 is removed from the store; IDs 2 and 5 remain.
		assertNull(server.store.find("pics", "ID", 3));
		assertNotNull(server.store.find("pics", "ID", 2));
		assertNotNull(server.store.find("pics", "ID", 5));
		a.findViewById(R.id.album_layout_3).performClick();
		// The last tile opens the album editor with showType 4.
		assertEquals(4, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("showType", 0));
	}
}
