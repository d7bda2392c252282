/*
 * Robolectric tests of Activity_UserInfo, opened on one section at a time through showType: 1 for
 * base, 2 for identity, 3 for school and 4 for album. Each change is checked on the coach's server
 * record, on the pics rows, or in server.oss under the coach-1 bucket. Licence photos are pics
 * rows with PicType zj and album photos have PicType xc. Sub-screens such as crop, photo browser,
 * school picker and map are answered by passing a result back with receiveResult. Picked photos
 * are put into SoftApplication's chooser map and the controller is then paused and resumed, after
 * which the screen offers to save them.
 */
package com.jx885.coach.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.bean.BeanSchool;
import com.jx885.coach.db.DBHelper_School;
import com.jx885.coach.ui.Activity_Choose_Location;
import com.jx885.coach.ui.Activity_Choose_School;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.ViewLetterList;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Activity_UserInfo's four sections (base, identity, school, album) against the server. */
public class UserInfoTest extends AppTest {

	/**
	 * Logs in, then builds the activity through setup() with the save button hidden by the intent;
	 * the controller is returned so tests can pause and resume it, and idle() runs the queued
	 * first requests.
	 */
	private ActivityController<Activity_UserInfo> open(int showType) {
		login();
		Intent i = new Intent(app, Activity_UserInfo.class).putExtra("title", "资料").putExtra("showType", showType).putExtra("showSave", false);
		ActivityController<Activity_UserInfo> c = Robolectric.buildActivity(Activity_UserInfo.class, i).setup();
		idle();
		return c;
	}

	/** The coach's pictures of a type on the server, read while no request changes them. */
	private List<JsonObject> pics(String type) {
		// Holding the store's lock while streaming keeps a request thread from changing the list
		// mid-read. The filter keeps coach 1's rows of the given PicType, and the result is a new
		// list holding the store's own objects.
		synchronized (server.store) {
			return server.store.list("pics").stream().filter(o -> o.get("CoachId").getAsInt() == 1 && type.equals(o.get("PicType").getAsString()))
					.collect(java.util.stream.Collectors.toList());
		}
	}

	@Test
	public void theBaseSectionSavesNameMemoAndSexAndTheAvatar() {
		// Section 1 starts with the seeded name, male sex and no avatar, so the lack-base flag is
		// set and the save button stays hidden until something is typed.
		Activity_UserInfo a = open(1).get();
		assertEquals("王建国", text(a, R.id.userinfo_item_realname_values));
		assertTrue(((CheckBox) a.findViewById(R.id.setting_item_sex_man)).isChecked());
		assertEquals("点击上传头像", text(a, R.id.userinfo_item_head_tips));
		assertTrue(UtilPref.getPreference(app, "is_lack_base", false));
		assertEquals(View.GONE, a.findViewById(R.id.base_btn_save).getVisibility());

		// Typing shows the save button, and one save writes both Name and Memo and hides the
		// button again.
		type(a, R.id.userinfo_item_realname_values, "王建业");
		type(a, R.id.userinfo_item_memo, "周末可约");
		a.findViewById(R.id.base_btn_save).performClick();
		waitUntil(() -> a.findViewById(R.id.base_btn_save).getVisibility() == View.GONE);
		assertEquals("王建业", coach().get("Name").getAsString());
		assertEquals("周末可约", coach().get("Memo").getAsString());

		// the sex is saved at once, the other box cleared
		a.findViewById(R.id.setting_item_sex_woman).performClick();
		// The other box is cleared at once, before the request returns, which is why the wait is
		// on the cached user instead.
		assertFalse(((CheckBox) a.findViewById(R.id.setting_item_sex_man)).isChecked());
		waitUntil(() -> "女".equals(cachedUser().getSex()));
		assertEquals("女", coach().get("sex").getAsString());

		// The avatar row starts the crop screen for a result, and the returned imagePath is saved
		// as headpic both in UserKeeper and on the server.
		a.findViewById(R.id.userinfo_item_head).performClick();
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Activity_Photo_Crop.class.getName(), crop.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", "coachAlbum/20240501/head.jpg"));
		waitUntil(() -> "coachAlbum/20240501/head.jpg".equals(UserKeeper.get(app, "headpic", "")));
		assertEquals("coachAlbum/20240501/head.jpg", coach().get("headpic").getAsString());
	}

	@Test
	public void theIdentitySectionUploadsLicencePhotosAndSavesTheDates() throws Exception {
		ActivityController<Activity_UserInfo> c = open(2);
		Activity_UserInfo a = c.get();
		// The teaching date is shown with years derived by UtilTime.getBirthDayToYear, so the
		// expected text follows the clock rather than a fixed number.
		String teach = coach().get("jiaoxuedate").getAsString();
		assertEquals(teach, text(a, R.id.tv_date1_values));
		assertEquals(UtilTime.getBirthDayToYear(teach) + "年教龄", text(a, R.id.tv_date1_remark));
		assertEquals("320115198203150031", text(a, R.id.identity_zjnumber));
		// Waited for here so that the save below can upload the licence photo.
		waitForOss();

		a.findViewById(R.id.identity_layout_jiachedate).performClick();
		// DatePickerDialog months count from 0, so month 2 is March and the field shows
		// 2005-03-09, with the driving years derived in the same way as the teaching years.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2005, 2, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2005-03-09", text(a, R.id.tv_date2_values));
		assertEquals(UtilTime.getBirthDayToYear("2005-03-09") + "年驾龄", text(a, R.id.tv_date2_remark));

		// a licence photo picked, then everything saved
		SoftApplication.getInstance().getChooseImage().put("3", picture("licence.jpg", 80, 60).getPath());
		// Slot 3 of the chooser map holds the new licence photo; after the pause and resume the
		// screen shows its save button.
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.identity_btn_save).getVisibility());
		// The save writes the date and its derived jiacheage and uploads the photo. That gives two
		// zj rows, the seeded one and the new one, whose key starts with coachAlbum/ and whose
		// object exists in the coach-1 bucket.
		a.findViewById(R.id.identity_btn_save).performClick();
		waitUntil(() -> "2005-03-09".equals(coach().get("jiachedate").getAsString()));
		assertEquals(UtilTime.getBirthDayToYear("2005-03-09"), coach().get("jiacheage").getAsInt());
		assertEquals(2, pics("zj").size());
		String key = pics("zj").get(1).get("PicPath").getAsString();
		assertTrue(key, key.startsWith("coachAlbum/"));
		assertNotNull(server.oss.get("coach-1", key));
		waitUntil(() -> a.findViewById(R.id.identity_btn_save).getVisibility() == View.GONE);

		// the first photo (from the server) browsed and deleted
		a.findViewById(R.id.album_photo1).performClick();
		// Photo 1 opens the browser with the photos' urls. Passing back its url and position as
		// the result deletes that zj row, leaving only the uploaded one.
		IntentForResult browse = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Activity_Photo_Browse.class.getName(), browse.intent.getComponent().getClassName());
		String url = browse.intent.getStringArrayListExtra("imageUrls").get(0);
		assertEquals("http://weixin.drivecoach.example/coachpic/1/licence_1.jpg", url);
		shadowOf(a).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("imgUrl", url).putExtra("imagePosition", 0));
		waitUntil(() -> pics("zj").size() == 1);
		assertEquals(key, pics("zj").get(0).get("PicPath").getAsString());
	}

	@Test
	public void theSchoolSectionPicksSchoolPriceAreaPlaceAndSwitches() {
		// A school with pid 7 is added before opening, so the fetched list holds seven schools.
		server.store.list("schools").add(com.google.gson.JsonParser.parseString("{\"pid\":7,\"name\":\"安达驾校江宁分校\"}").getAsJsonObject());
		Activity_UserInfo a = open(3).get();
		// the school list is fetched once (GetSchoollist, no session needed) and kept in the database
		waitUntil(() -> "安达驾校".equals(text(a, R.id.userinfo_item_school_values)));
		// Seven rows are in the local database after the fetch; removing pid 2 from the server
		// afterwards leaves it in the picker, which reads the database.
		assertEquals(7, new DBHelper_School(app).selectAll().size());
		server.store.list("schools").removeIf(o -> o.get("pid").getAsInt() == 2);

		// The school row starts the picker for a result and passes the current school's name.
		a.findViewById(R.id.userinfo_item_school_layout).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("安达驾校", pick.intent.getStringExtra("name"));
		Activity_Choose_School s = start(Activity_Choose_School.class, pick.intent);
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) s.findViewById(R.id.list);
		StickyGridHeadersBaseAdapter schools = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		// suggestions first (GetjlSchoollist), then the kept list by initial: 北辰驾校 is still there
		waitUntil(() -> schools.getCount() == 9);
		// Nine items: two suggestions, then the seven kept schools by initial, under seven
		// headers, the suggestion header and the letters A, B, C, D, J and S.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 9; i++) names.add(((BeanSchool) schools.getItem(i)).getName());
		assertEquals("[安达驾校, 安达驾校江宁分校, 安达驾校, 安达驾校江宁分校, 北辰驾校, 城南驾驶培训学校, 东方驾校, 金陵驾驶员培训中心, 顺通驾校]",
				names.toString());
		List<String> heads = new ArrayList<>();
		for (int i = 0; i < schools.getNumHeaders(); i++) heads.add(text(schools.getHeaderView(i, null, grid), R.id.alpha));
		assertEquals("[您可能在, A, B, C, D, J, S]", heads.toString());
		// the letter bar moves the grid to a group's header
		ViewLetterList letters = (ViewLetterList) s.findViewById(R.id.list_letter);
		// The bar is taken as 27 equal cells, and y is the middle of the fifth one. Position 10 is
		// D's header, because the groups above it take 3, 3, 2 and 2 places, each group counting
		// its header and its items.
		float y = letters.getHeight() * 4.5f / 27;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(10, grid.getSelectedItemPosition());
		// 东方驾校: the grid's position counts the five headers above it
		grid.performItemClick(null, 6 + 5, 0);
		// The picker's result is passed back by hand; the screen saves SchoolID 4 and the school's
		// name in the Message field.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		waitUntil(() -> "东方驾校".equals(text(a, R.id.userinfo_item_school_values)));
		assertEquals(4, coach().get("SchoolID").getAsInt());
		assertEquals("东方驾校", coach().get("Message").getAsString());

		// The price row uses the same text input helper as the sparring settings.
		a.findViewById(R.id.userinfo_item_money_layout).performClick();
		input("168");
		waitUntil(() -> "168".equals(text(a, R.id.userinfo_item_money_values)));
		assertEquals(168, coach().get("price").getAsInt());

		// The area row opens a list dialog, and its third item, 南区, is saved as xcarea.
		a.findViewById(R.id.userinfo_item_area_layout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mlistview)).performItemClick(null, 2, 0);
		waitUntil(() -> "南区".equals(text(a, R.id.userinfo_item_area_values)));
		assertEquals("南区", coach().get("xcarea").getAsString());

		// the place: the map opens on the coach's point, a keyword search in the device's city, pick, accept
		a.findViewById(R.id.userinfo_item_address_layout).performClick();
		IntentForResult where = shadowOf(a).getNextStartedActivityForResult();
		Activity_Choose_Location l = start(Activity_Choose_Location.class, where.intent);
		assertEquals(31.9536, where.intent.getDoubleExtra("lat", 0), 1e-6);
		assertEquals("南京市江宁区天元东路88号训练场", text(l, R.id.location_address));
		l.findViewById(R.id.location_search_layout).performClick();
		// The keyword search returns one place; accepting it returns its point, which is saved as
		// the strings map_wd and map_jd.
		search("西湖");
		ListView list = (ListView) l.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("西湖公园", ((PoiInfo) list.getAdapter().getItem(0)).name);
		l.findViewById(R.id.topbar_right).performClick();
		shadowOf(a).receiveResult(where.intent, Activity.RESULT_OK, shadowOf(l).getResultIntent());
		waitUntil(() -> "西湖公园".equals(text(a, R.id.userinfo_item_address_values)));
		assertEquals("26.0951", coach().get("map_wd").getAsString());
		assertEquals("119.2976", coach().get("map_jd").getAsString());

		// Each switch saves at once: shuttle off writes isjs 否, and sparring on writes ispl 是 and
		// sets the local flag.
		a.findViewById(R.id.userinfo_item_shuttle_cb).performClick();
		waitUntil(() -> "否".equals(cachedUser().getIsjs()));
		assertEquals("否", coach().get("isjs").getAsString());
		a.findViewById(R.id.userinfo_item_sparring_cb).performClick();
		waitUntil(() -> UserKeeper.isPl(app));
		assertEquals("是", coach().get("ispl").getAsString());
	}

	@Test
	public void aFullAlbumBrowsesItsLastPhoto() {
		// Nine copies of the third album photo with new ids and paths, added under the store's
		// lock, bring the album to 12 photos.
		synchronized (server.store) {
			for (int n = 0; n < 9; n++) {
				JsonObject p = pics("xc").get(2).deepCopy();
				p.addProperty("ID", 100 + n);
				p.addProperty("PicPath", "/coachpic/1/full_" + n + ".jpg");
				server.store.list("pics").add(p);
			}
		}
		Activity_UserInfo a = open(4).get();
		RecyclerView grid = (RecyclerView) a.findViewById(R.id.mListView);
		// With 12 photos the adapter has five rows, and cell 3 of row 3 is the last photo: the
		// browser gets all 12 urls and starts at index 11.
		waitUntil(() -> grid.getAdapter().getItemCount() == 5);
		idle();
		grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.album_photo3).performClick();
		Intent browse = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(12, browse.getStringArrayListExtra("imageUrls").size());
		assertEquals(11, browse.getIntExtra("imagePosition", -1));
	}

	@Test
	public void theAlbumUploadsPickedPhotosAndDeletesThroughTheBrowser() throws Exception {
		ActivityController<Activity_UserInfo> c = open(4);
		Activity_UserInfo a = c.get();
		RecyclerView grid = (RecyclerView) a.findViewById(R.id.mListView);
		// The album loads three seeded photos, recorded as is_lack_album_count; the wait also
		// covers the OSS access time being stored.
		waitUntil(() -> grid.getAdapter().getItemCount() == 3 && UtilPref.getPreference(app, "OSS_ACCESS_TIME", 0L) > 0);
		assertEquals(3, UtilPref.getPreference(app, "is_lack_album_count", 0));

		// the fourth cell is the add tile: room for 12 - 3 more
		grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_photo1).performClick();
		// The 9 passed with the two picked files matches the room left in the album, 12 minus 3.
		pickPhotos(c, 9, picture("a1.jpg", 80, 60), picture("a2.jpg", 80, 60));
		idle();
		// The save button sits in the last adapter row. Saving uploads both files, giving five xc
		// rows whose paths exist in the coach-1 bucket, and the count preference follows.
		grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.album_btn_save).performClick();
		waitUntil(() -> pics("xc").size() == 5 && UtilPref.getPreference(app, "is_lack_album_count", 0) == 5);
		for (JsonObject p : pics("xc").subList(3, 5)) assertNotNull(server.oss.get("coach-1", p.get("PicPath").getAsString()));
		// they show from the store
		idle();
		// The two new cells in row 1 are polled until they show the uploaded images.
		for (int id : new int[] { R.id.album_photo1, R.id.album_photo2 }) {
			ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(id);
			waitUntil(() -> uploaded(cell));
		}

		// the second photo browsed and deleted
		idle();
		// Photo 2 of row 0 is the second photo; the browser gets all five urls, and the delete
		// result for index 1 removes the row with ID 2 and drops the count to 4.
		grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_photo2).performClick();
		IntentForResult browse = shadowOf(a).getNextStartedActivityForResult();
		ArrayList<String> urls = browse.intent.getStringArrayListExtra("imageUrls");
		assertEquals(5, urls.size());
		shadowOf(a).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("imgUrl", urls.get(1)).putExtra("imagePosition", 1));
		waitUntil(() -> UtilPref.getPreference(app, "is_lack_album_count", 0) == 4);
		assertEquals(4, pics("xc").size());
		assertNull(server.store.find("pics", "ID", 2));

		// a second upload posts only its own photo
		SoftApplication.getInstance().getChooseImage().put("13", picture("a3.jpg", 80, 60).getPath());
		// One more photo is picked under key 13, and after the save the total is 5 rather than 7,
		// so the two earlier uploads were not posted again.
		c.pause().resume();
		idle();
		grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.album_btn_save).performClick();
		waitUntil(() -> UtilPref.getPreference(app, "is_lack_album_count", 0) == 5);
		assertEquals(5, pics("xc").size());
	}
}
