/*
 * Robolectric tests that drive the sparring screens and the order API against the stub server in
 * server.store, checking both the views and the server's records after each action. When a test
 * needs a different starting state, it first edits the coach's server record through coach(), then
 * calls login() so the app loads that record. It then opens a screen and polls with waitUntil
 * until the asynchronous request has redrawn it. The sparring rows are shared by both lists:
 * accepting an order sets its Status to 1, and both the pending list and the all-orders list are
 * built from those rows.
 */
package com.jx885.coach.ui.sparring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.dialog.DialogOrderUserSparring;
import com.jx885.coach.ui.Activity_Address_Item_Map;
import com.jx885.coach.ui.Activity_CoachMain;
import com.jx885.coach.ui.Activity_Main;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.UserKeeper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 陪练: the summary and enabling, the settings, all orders with search, and accepting an order. */
public class SparringTest extends AppTest {

	/**
	 * Opens the sparring home with a plain intent, for tests that don't need to come in through
	 * the user tab or a push.
	 */
	private Activity_Sparring openSparring() {
		return start(Activity_Sparring.class, new Intent(app, Activity_Sparring.class));
	}

	@Test
	public void enablesSparringFromTheUserTabThenShowsTheSummaryAndPendingOrders() {
		login();
		// The main screen opened by main(3) carries the sparring button, and the intent that
		// button fires is started by hand on the next line.
		Activity_Main main = main(3);
		main.findViewById(R.id.main_sparring_btn).performClick();
		Activity_Sparring s = start(Activity_Sparring.class, nextStarted());
		Button enable = (Button) s.findViewById(R.id.err_btn_reply);
		// While the coach is not enabled, the error area's reply button becomes the enable button
		// and the settings summary stays hidden.
		waitUntil(() -> enable.isShown() && "立即启用".equals(enable.getText().toString()));
		assertEquals(View.GONE, s.findViewById(R.id.sparring_setting_layout).getVisibility());

		// Enabling writes ispl as 是 to the server and to the local user, then fills the pending
		// list; three rows is the number of seeded pending orders for this coach.
		enable.performClick();
		LinearLayout pending = (LinearLayout) s.findViewById(R.id.sparring_student_layout);
		waitUntil(() -> pending.getChildCount() == 3);
		assertEquals("是", coach().get("ispl").getAsString());
		assertTrue(UserKeeper.isPl(app));
		String summary = text(s, R.id.sparring_setting_content);
		// The summary joins price, subjects, shuttle and place into one text, so each part is
		// checked by containment rather than by exact text.
		for (String part : new String[] { "￥150", "科目二", "科目三", "支持 接送", "天元东路88号" }) {
			assertTrue(summary, summary.contains(part));
		}
		assertEquals("陈晓", text(pending.getChildAt(0), R.id.order_name));

		// The coach card shows the sparring entry once ispl is 是. Tapping it moves the pager to
		// position 1, whose fragment is found by the tag FragmentPagerAdapter gives it,
		// android:switcher:<pager id>:<position>.
		Activity_CoachMain card = start(Activity_CoachMain.class, new Intent(app, Activity_CoachMain.class));
		assertEquals(View.VISIBLE, card.findViewById(R.id.coachmain_sparring).getVisibility());
		card.findViewById(R.id.coachmain_sparring).performClick();
		// Polled because the page's view exists only after the pager settles; that settings page
		// hides its on/off switch row.
		waitUntil(() -> {
			Fragment f = card.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
			return f instanceof Fragment_Sparring_Setting && f.getView() != null
					&& f.getView().findViewById(R.id.sparring_switch_layout).getVisibility() == View.GONE;
		});

		// The history entry opens the all-orders list.
		s.findViewById(R.id.sparring_student_history).performClick();
		assertEquals(Activity_Sparring_OrderUser.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void enablingWithoutAPriceOpensTheSettingsAndNoPendingOrderOffersThePromotionPage() {
		// A price of 0 makes the enable button send the coach to the settings screen instead of
		// enabling.
		coach().addProperty("price", 0);
		login();
		Activity_Sparring s = openSparring();
		Button reply = (Button) s.findViewById(R.id.err_btn_reply);
		waitUntil(reply::isShown);
		reply.performClick();
		// Polled because the settings screen is started only after the request comes back.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Activity_Sparring_Setting.class.getName(), nextStarted().getComponent().getClassName());

		// Second pass: a price is set and every order is marked accepted (Status 1), then a fresh
		// login reloads the coach, so the pending list comes back empty.
		coach().addProperty("price", 120);
		for (JsonObject o : server.store.list("sparring")) o.addProperty("Status", 1);
		login();
		Activity_Sparring again = openSparring();
		Button promote = (Button) again.findViewById(R.id.err_btn_reply);
		// With nothing pending, the reply button switches to the promotion text and opens the web
		// page whose url ends in the coach's id parameter.
		waitUntil(() -> promote.isShown() && "快去宣传自己吧".equals(promote.getText().toString()));
		assertEquals("暂时没有学员找您哟~", text(again, R.id.err_text_msg));
		promote.performClick();
		Intent web = nextStarted();
		assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("jlpid=1"));
	}

	@Test
	public void acceptingAPendingOrderTakesItOffThePendingList() {
		// Starting already enabled skips the enable step, so the pending list loads at once.
		coach().addProperty("ispl", "是");
		login();
		Activity_Sparring s = openSparring();
		LinearLayout pending = (LinearLayout) s.findViewById(R.id.sparring_student_layout);
		waitUntil(() -> pending.getChildCount() == 3);
		// The history intent is kept so the all-orders list can be opened again after the accept
		// and its first row's state marker compared.
		s.findViewById(R.id.sparring_student_history).performClick();
		Intent history = nextStarted();
		ListView all = list(start(Activity_Sparring_OrderUser.class, history), 10);
		// Tapping a pending row opens DialogOrderUserSparring showing the student's phone and
		// remark; the phone row starts an ACTION_DIAL intent with a tel: uri.
		pending.getChildAt(0).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogOrderUserSparring);
		assertEquals("13900250001", text(d, R.id.userinfo_phone_values));
		assertEquals("想练科目二倒库", text(d, R.id.userinfo_remark_value));
		d.findViewById(R.id.userinfo_phone_layout).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900250001", dial.getDataString());

		// Accepting posts Status 1 for order 1 and removes its row, so the next pending order
		// moves to the top.
		d.findViewById(R.id.userinfo_btn_fixed).performClick();
		waitUntil(() -> pending.getChildCount() == 2);
		assertEquals(1, server.store.find("sparring", "ID", 1).get("Status").getAsInt());
		assertEquals("刘洋", text(pending.getChildAt(0), R.id.order_name));
		ListView again = list(start(Activity_Sparring_OrderUser.class, history), 10);
		// In the reopened list, the accepted order's state marker is hidden; the row is built
		// straight from the adapter, so no layout pass is needed.
		assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.order_state).getVisibility());
	}

	@Test
	public void ordersCanBeAcceptedOnlyOnceAndOnlyByTheirCoach() {
		login();
		// A copy of order 2 moved to coach 2 under id 99 gives an order that exists but belongs to
		// another coach.
		JsonObject other = server.store.find("sparring", "ID", 2).deepCopy();
		other.addProperty("ID", 99);
		other.addProperty("jlid", 2);
		server.store.list("sparring").add(other);
		Api_Common api = new Api_Common(app);

		// The server answers an order of another coach as not found.
		assertEquals("订单不存在", call(r -> api.postplorderstate("99", 1, r)).getErrInfo());
		// The first accept of order 2 succeeds and a second one is refused with 该订单已受理, so
		// acceptance happens once.
		assertTrue(call(r -> api.postplorderstate("2", 1, r)).isSuccess());
		assertEquals("该订单已受理", call(r -> api.postplorderstate("2", 1, r)).getErrInfo());
		// Status -1 lists all of coach 1's orders, 12 in total, and status 0 lists the pending
		// ones: the 3 seeded minus order 2 just accepted leaves 2. The copied order 99 counts in
		// neither, being coach 2's.
		assertEquals(12, call(r -> api.Getplorderlist(true, -1, "", 1, 20, r)).getPage().getTotalCount());
		assertEquals(2, call(r -> api.Getplorderlist(true, 0, "", 1, 10, r)).getPage().getTotalCount());
	}

	@Test
	public void allOrdersFromAPushArePagedAndSearchedByNameOrPhone() {
		login();
		main(13);
		Activity_Sparring_OrderUser a = start(Activity_Sparring_OrderUser.class, nextStarted());
		// Ten rows fill the first page, so the footer offers 下一页; the next page adds the remaining
		// 2, and the footer then states the total of 12.
		ListView list = list(a, 10);
		assertEquals("下一页", text(a, R.id.footer_text));
		a.findViewById(R.id.footer_layout).performClick();
		waitUntil(() -> rows(list) == 12);
		assertEquals("共12位学员", text(a, R.id.footer_text));

		// The search matches either a name or a part of a phone number; each of the two searches
		// here expects exactly one row.
		EditText input = (EditText) a.findViewById(R.id.search_input);
		input.setText("刘洋");
		a.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> rows(list) == 1);
		input.setText("0250012");
		a.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> rows(list) == 1 && "冯涛".equals(
				cell(list, 0, R.id.order_name)));
		// A row opened from the all-orders list shows the dialog without the accept button.
		list.performItemClick(null, 0, 0);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.userinfo_btn_fixed).getVisibility());

		// A search with no match shows the reply button with the quoted term; closing the search
		// brings back the first page of ten.
		input.setText("无此人");
		a.findViewById(R.id.search_btn).performClick();
		Button reply = (Button) a.findViewById(R.id.btn_reply);
		waitUntil(reply::isShown);
		assertEquals("没有找到“无此人”相关的学员", reply.getText().toString());
		a.findViewById(R.id.search_close).performClick();
		waitUntil(() -> rows(list) == 10);
	}

	@Test
	public void eachSettingIsSavedAndTheLocationComesFromTheMapPicker() {
		coach().addProperty("ispl", "是");
		login();
		Activity_Sparring_Setting a = start(Activity_Sparring_Setting.class, new Intent(app, Activity_Sparring_Setting.class));
		// The info block appears only for an enabled coach, once the coach record has loaded.
		waitUntil(() -> a.findViewById(R.id.sparring_info_layout).isShown());
		assertEquals("150", text(a, R.id.sparring_info_money));
		assertTrue(((CheckBox) a.findViewById(R.id.sparring_switch_cb)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.sparring_info_subject_3)).isChecked());
		assertEquals("南京市江宁区天元东路88号训练场", text(a, R.id.sparring_info_location));

		// Each toggle is saved by its own request: the subject-three row writes 否 to the server
		// and the cached user, and the shuttle row clears its check box and writes isjs.
		a.findViewById(R.id.sparring_info_subject_3).performClick();
		waitUntil(() -> "否".equals(cachedUser().getSubjectthree()));
		assertEquals("否", coach().get("subjectthree").getAsString());
		a.findViewById(R.id.sparring_info_shuttle).performClick();
		waitUntil(() -> !((CheckBox) a.findViewById(R.id.sparring_info_shuttle_cb)).isChecked());
		assertEquals("否", coach().get("isjs").getAsString());
		// The price row opens a text input, answered by the input helper; the new price shows once
		// the server has saved it.
		a.findViewById(R.id.sparring_info_money).performClick();
		input("180");
		waitUntil(() -> "180".equals(text(a, R.id.sparring_info_money)));
		assertEquals(180, coach().get("price").getAsInt());

		// The location row starts the map picker for a result. The test hands back a point and an
		// address as the picker would, and the screen stores the latitude as map_wd and the
		// longitude as map_jd, both as strings.
		a.findViewById(R.id.sparring_info_location_layout).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Address_Item_Map.class.getName(), pick.getComponent().getClassName());
		Intent place = new Intent().putExtra("lat", 32.0417).putExtra("lng", 118.7784).putExtra("address", "南京市鼓楼区中山路1号");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, place);
		waitUntil(() -> "南京市鼓楼区中山路1号".equals(text(a, R.id.sparring_info_location)));
		assertEquals("32.0417", coach().get("map_wd").getAsString());
		assertEquals("118.7784", coach().get("map_jd").getAsString());
		// Once a point is set, the map preview becomes visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.sparring_info_mapView).getVisibility());

		// Turning the main switch off hides the settings block and writes ispl as 否.
		a.findViewById(R.id.sparring_switch_cb).performClick();
		waitUntil(() -> !a.findViewById(R.id.sparring_info_layout).isShown());
		assertEquals("否", coach().get("ispl").getAsString());
	}
}
