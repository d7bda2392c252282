/*
 * Exercises the circle tab's feed and the complaints feed against the test server. It covers which
 * posts load for which area, how pages and footers lead on, likes and deletes, and the screens
 * opened from rows, photos and the header. Each test waits for an exact ID order with waitIds,
 * then checks both the views and the server store. A change in sort order, page size or ownership
 * rules therefore shows up here.
 */
package com.jx885.coach.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UtilPref;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.widget.album.Activity_Photo_Browse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;

/** The circle tab (Fragment_Home_Discovery) and the complaints feed (Activity_Discovery_Complain). */
public class DiscoveryTest extends DiscoveryBase {

	@Test
	public void theFeedIsTheLocatedCityFirstThenTheAreaChosenAndKept() {
		Activity_Main m = openTab();
		ListView l = feed(m);
		// The first load uses the located city. With only four posts the footer already shows the
		// last-page text.
		waitIds(l, "6", "1", "2", "3");
		assertEquals("福州", text(m, R.id.actionbar_city));
		assertEquals("福建", UtilPref.getPreference(app, SoftPub.KEY.CURR_PROVINCE, ""));
		assertEquals("看看全国教练都在吐槽啥~", footer(l));

		// The area list opens at the located province and city.
		m.findViewById(R.id.actionbar_city).performClick();
		// Confirming without a change only closes the dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.topbar_right).performClick();
		assertFalse(d.isShowing());
		m.findViewById(R.id.actionbar_city).performClick();
		d = ShadowDialog.getLatestDialog();
		// Province row 1 with its first city switches the area to 上海, whose feed holds posts 7
		// then 5.
		shadowOf((ListView) d.findViewById(R.id.provinces)).performItemClick(1);
		shadowOf((ListView) d.findViewById(R.id.city)).performItemClick(0);
		d.findViewById(R.id.topbar_right).performClick();
		waitIds(l, "7", "5");
		assertEquals("上海", text(m, R.id.actionbar_city));

		// The next start keeps the choice instead of locating again.
		Activity_Main again = main(0);
		again.findViewById(R.id.main_tab_find).performClick();
		waitIds(feed(again), "7", "5");
	}

	@Test
	public void tenAPageNewestFirstAndTheLastFooterOpensTheComplaints() {
		// Adds twelve copies of post 4, IDs 100 to 111, dated ten days back at 10:10 through
		// 10:21. That makes 111 the newest copy and 100 the oldest. The city carries the 市 suffix
		// and still matches the located city.
		for (int i = 0; i < 12; i++) {
			JsonObject o = server.store.find("circles", "ID", 4).deepCopy();
			o.addProperty("ID", 100 + i);
			o.addProperty("City", "福州市");
			o.addProperty("Createtime", LocalDate.now().minusDays(10) + " 10:" + (10 + i) + ":00");
			server.store.list("circles").add(o);
		}
		ListView l = feed(openTab());
		// Ten posts a page, newest first. The four fixture posts come first, so index 4 is copy
		// 111 and the page ends at 106.
		waitUntil(() -> ids(l).size() == 10 && footer(l).equals("下一页"));
		assertEquals("111", ids(l).get(4));
		clickFooter(l);
		// The second page adds the last six, and index 15 is the oldest copy. Only then does the
		// footer switch to the complaints prompt.
		waitUntil(() -> ids(l).size() == 16 && footer(l).equals("看看全国教练都在吐槽啥~"));
		assertEquals("100", ids(l).get(15));
		clickFooter(l);
		// On the last page the footer starts the complaints screen instead of loading more.
		assertEquals(Activity_Discovery_Complain.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void likesCountOnceAndOnlyOwnPostsAreDeleted() {
		ListView l = feed(openTab());
		waitIds(l, "6", "1", "2", "3");
		// Delete shows only on the coach's own post, 3 and not 1.
		assertEquals(View.INVISIBLE, row(l, "1").findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.VISIBLE, row(l, "3").findViewById(R.id.btn_delete).getVisibility());

		// One like moves post 2's count to 2, both on the row and in the stored likes array.
		row(l, "2").findViewById(R.id.btn_praise).performClick();
		settle();
		assertEquals("2", text(row(l, "2"), R.id.btn_praise));
		waitUntil(() -> server.store.find("circles", "ID", 2).getAsJsonArray("likes").size() == 2);
		// A second like through the API leaves dzcount at 2 with dzflag 1, so each coach counts
		// once.
		BeanRequest again = call(r -> new Api_Service(app).DzCircle("2", r));
		assertTrue(again.getData().toString().contains("\"dzcount\":\"2\""));
		assertTrue(again.getData().toString().contains("\"dzflag\":\"1\""));
		((MaterialRefreshLayout) ((View) l.getParent()).findViewById(R.id.mMaterialRefresh)).autoRefresh();
		waitUntil(() -> ids(l).size() == 4);
		// After a pull refresh, the post at header count plus 2, post 2, reports that it can't be
		// liked again.
		assertFalse(((BeanCircle) l.getAdapter().getItem(l.getHeaderViewsCount() + 2)).canPraise());

		row(l, "3").findViewById(R.id.btn_delete).performClick();
		choose("删除");
		waitIds(l, "6", "1", "2");
		settle();
		// Deleting a post also removes its replies from the store.
		assertNull(server.store.find("circles", "ID", 3));
		assertNull(server.store.find("circle_replies", "Cid", 3));

		// Deleting another coach's post directly through the API fails with an error and leaves
		// the post in place.
		BeanRequest other = call(r -> new Api_Service(app).DelCircle("1", r));
		assertFalse(other.isSuccess());
		assertEquals("只能删除自己发布的动态", other.getErrInfo());
		assertNotNull(server.store.find("circles", "ID", 1));
	}

	@Test
	public void photosCameraTypesHeaderAndCover() throws Exception {
		Activity_Main m = openTab();
		ListView l = feed(m);
		waitIds(l, "6", "1", "2", "3");
		GridView photos = (GridView) row(l, "1").findViewById(R.id.photoview);
		// Tapping the second photo of post 1 opens the browser at index 1 with both URLs.
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.photo).performClick();
		Intent browse = nextStarted();
		assertEquals(Activity_Photo_Browse.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getIntExtra("imagePosition", -1));
		ArrayList<String> urls = browse.getStringArrayListExtra("imageUrls");
		assertEquals(2, urls.size());
		assertTrue(urls.get(1).endsWith("/discovery/20240601/20240601091200_650913.jpg"));

		m.findViewById(R.id.actionbar_camera).performClick();
		// Each camera menu entry picks a showType; this one gives 3.
		choose("车辆交易");
		Intent publish = nextStarted();
		assertEquals(Activity_Discovery_Publish.class.getName(), publish.getComponent().getClassName());
		assertEquals(3, publish.getIntExtra("showType", 0));

		m.findViewById(R.id.head_bg).performClick();
		assertEquals(Activity_Discovery_Mine.class.getName(), nextStarted().getComponent().getClassName());

		// The cover change goes through the shared helper with Main's controller, which receives
		// the picked picture.
		changeCover(main, m.findViewById(R.id.discovery_bg));
	}

	@Test
	public void complaintsAreNationwideWithLikeDeleteDetailAndPublish() {
		login();
		// The complaints screen opens on its own and mixes areas: post 6 is in the 福州 feed and
		// post 7 in the 上海 one.
		Activity_Discovery_Complain c = start(Activity_Discovery_Complain.class, new Intent(app, Activity_Discovery_Complain.class));
		ListView l = (ListView) c.findViewById(R.id.mlistview);
		waitIds(l, "6", "7", "8", "10");
		assertEquals("看完了，我也要吐槽~", footer(l));

		row(l, "10").findViewById(R.id.btn_praise).performClick();
		settle();
		// The like brings post 10's stored likes to three.
		waitUntil(() -> server.store.find("circles", "ID", 10).getAsJsonArray("likes").size() == 3);

		row(l, "8").findViewById(R.id.btn_delete).performClick();
		choose("删除");
		waitIds(l, "6", "7", "10");
		assertNull(server.store.find("circles", "ID", 8));

		row(l, "6").findViewById(R.id.btn_comment).performClick();
		Intent detail = nextStarted();
		assertEquals(Activity_Discovery_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("学员第五次挂科二，我的心比倒库还难受。", ((BeanCircle) detail.getSerializableExtra("data")).getContent());

		// Lets the delete animation run out before the footer is tapped.
		settle();
		clickFooter(l);
		assertEquals(Activity_Discovery_Publish.class.getName(), nextStarted().getComponent().getClassName());
	}
}
