/*
 * Robolectric tests of the student lists: Activity_Students with its four tabs, the DialogStudent
 * verdicts that move a fan between tabs, the SetFansAuth API, and the search list in
 * Activity_Students2. A fan's state on the server decides its tab, and the tests show 0 for
 * pending, 1 for certified, 2 for rejected and 3 for graduated. Each test runs logged in through
 * the @Before method and waits on the rendered rows of a tab's list. After each verdict it checks
 * the fan's server state before waiting for the row to leave the list.
 */
package com.jx885.coach.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.bean.BeanFans;
import com.jx885.coach.ui.ordercar.Activity_OrderCar_YYTime;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UtilPref;
import com.jx885.stub.Store;
import com.welrotro.materialrefresh.MaterialRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The students: the four tabs, the verdicts of DialogStudent, and the search list of the booking home. */
public class StudentsTest extends AppTest {

	/**
	 * Every test here runs as the logged-in coach, so each list holds that coach's fans.
	 */
	@Before
	public void loggedIn() {
		login();
	}

	/**
	 * A null intent opens the tabs on their default page; a given intent, from a push or carrying
	 * a showType, decides the first page.
	 */
	private Activity_Students openTabs(Intent i) {
		return start(Activity_Students.class, i == null ? new Intent(app, Activity_Students.class) : i);
	}

	/**
	 * All four tabs and the search screen use the same list id, so one lookup serves any root
	 * view.
	 */
	private static ListView list(View root) {
		return (ListView) root.findViewById(R.id.mlistview);
	}

	/** The names in the list, top first. */
	private static List<String> names(ListView l) {
		// The list carries a footer, so its adapter is a HeaderViewListAdapter; counting the
		// wrapped adapter leaves the footer out, and each row is built fresh to read its name.
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			View row = a.getWrappedAdapter().getView(i, null, l);
			out.add(text(row, R.id.stu_name));
		}
		return out;
	}

	private static void waitRows(ListView l, int n) {
		// A row count alone isn't enough, because the footer reads 加载中... while a page request is
		// in flight; the wait also needs the footer to have moved on.
		waitUntil(() -> names(l).size() == n && !footer(l).equals("加载中..."));
	}

	private static void waitRows(View root, int n) {
		waitRows(list(root), n);
	}

	/** Taps the row and returns the DialogStudent it opens. */
	private static Dialog tapRow(ListView l, int position) {
		// The latest shown dialog is taken to be the one this tap opened, so it is required to be
		// showing.
		shadowOf(l).performItemClick(position);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private int state(int pid) {
		// The fan's state on the server, looked up by PID.
		return server.store.find("fans", "PID", pid).get("state").getAsInt();
	}

	/** After a verdict: the row fades out and the list closes up. */
	private static void rowLeaves(ListView l, int rowsLeft) {
		// Two seconds of looper time let the row's fade-out finish before the list is counted
		// again.
		idleFor(2000);
		waitRows(l, rowsLeft);
	}

	@Test
	public void fourTabsListTheirStudentsTenAPageWithPullToRefresh() {
		Activity_Students a = openTabs(null);
		ListView certified = list(tab(a, 1));
		// The certified tab pages ten at a time: 10 rows and 下一页 first, then the second page adds
		// the remaining 4, and the footer switches to the total of 14.
		waitRows(certified, 10);
		assertEquals("朱琳", names(certified).get(0));
		assertEquals("下一页", footer(certified));
		clickFooter(certified);
		waitRows(certified, 14);
		assertEquals("共14位学员", footer(certified));
		assertEquals("张伟", names(certified).get(13));

		// A copy of fan 1 with a new PID and name, created now. After the pull to refresh it comes
		// first, and the refresh goes back to a single page of ten.
		JsonObject fan = server.store.find("fans", "PID", 1).deepCopy();
		fan.addProperty("PID", 99);
		fan.addProperty("nickname", "新学员");
		fan.addProperty("CreateTime", Store.now());
		server.store.list("fans").add(fan);
		((MaterialRefreshLayout) tab(a, 1).findViewById(R.id.mMaterialRefresh)).autoRefresh();
		waitUntil(() -> names(certified).size() == 10 && names(certified).get(0).equals("新学员"));

		a.findViewById(R.id.pending).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		ListView pending = list(tab(a, 0));
		// The pending tab lists three fans, and its footer asks the coach to deal with them
		// instead of showing a page count.
		waitRows(pending, 3);
		assertEquals(Arrays.asList("何雪", "郭晓东", "胡斌"), names(pending));
		assertEquals("共3位学员待认证，请受理", footer(pending));
		a.findViewById(R.id.finish).performClick();
		// The graduated tab holds three seeded fans and the rejected tab two.
		ListView graduated = list(tab(a, 3));
		waitRows(graduated, 3);
		assertEquals(Arrays.asList("高远", "罗佳", "林峰"), names(graduated));
		a.findViewById(R.id.refuse).performClick();
		ListView rejected = list(tab(a, 2));
		waitRows(rejected, 2);
		assertEquals(Arrays.asList("宋倩", "梁伟"), names(rejected));
	}

	@Test
	public void aPushOpensThePendingTabWhoseStudentsAreAcceptedOrRejectedUntilTheBadgeGoes() {
		// A badge count of 1 is what makes the pending tab's new marker visible; main(12) then
		// starts the students screen as a push would.
		TheNewTag.setOrderCarStudent(app, 1); // as UserPushMsgReceiver does for msgType 2
		main(12);
		Intent toStudents = nextStarted();
		assertEquals(Activity_Students.class.getName(), toStudents.getComponent().getClassName());
		Activity_Students a = openTabs(toStudents);
		assertEquals(View.VISIBLE, a.imgPendingNew.getVisibility());
		ListView pending = list(tab(a, 0));
		waitRows(pending, 3);

		// A pending fan's dialog asks whether they are the coach's student and hides the
		// booked-hours row; answering yes sets state 1.
		Dialog d = tapRow(pending, 0);
		assertEquals("“何雪” 是您的学员吗？", text(d, R.id.userinfo_tips_title));
		assertEquals(View.GONE, d.findViewById(R.id.userinfo_yytime_layout).getVisibility());
		d.findViewById(R.id.userinfo_btn_yes).performClick();
		waitUntil(() -> !d.isShowing());
		assertEquals(1, state(17));
		// Each verdict removes one row, taking the pending tab from 3 to 2, then 1, then 0.
		rowLeaves(pending, 2);

		tapRow(pending, 0).findViewById(R.id.userinfo_btn_no).performClick();
		waitUntil(() -> state(16) == 2);
		rowLeaves(pending, 1);
		// The marker stays while a pending row is left and is gone after the last one, when the
		// stored new_ordercar_stu count is 0.
		assertEquals(View.VISIBLE, a.imgPendingNew.getVisibility());
		tapRow(pending, 0).findViewById(R.id.userinfo_btn_yes).performClick();
		waitUntil(() -> state(15) == 1);
		rowLeaves(pending, 0);
		assertEquals(View.GONE, a.imgPendingNew.getVisibility());
		assertEquals(0, UtilPref.getPreference(app, "new_ordercar_stu", -1));

		// A refresh of the certified tab puts the two accepted fans at the top.
		ListView certified = list(tab(a, 1));
		((MaterialRefreshLayout) tab(a, 1).findViewById(R.id.mMaterialRefresh)).autoRefresh();
		waitUntil(() -> names(certified).size() == 10 && names(certified).get(0).equals("何雪"));
		assertEquals("胡斌", names(certified).get(1));
		a.findViewById(R.id.refuse).performClick();
		ListView rejected = list(tab(a, 2));
		// The rejected fan joins the rejected tab at the top, making three.
		waitRows(rejected, 3);
		assertEquals("郭晓东", names(rejected).get(0));
	}

	@Test
	public void aCertifiedStudentIsGraduatedOrAskedLater_calledAndHisHoursOpened() {
		Activity_Students a = openTabs(null);
		ListView certified = list(tab(a, 1));
		waitRows(certified, 10);

		// A certified fan's dialog asks about graduation and shows booked and cancelled hours,
		// matched with flexible spacing.
		Dialog d = tapRow(certified, 0);
		assertEquals("“朱琳” 已经毕业了吗？", text(d, R.id.userinfo_tips_title));
		assertTrue(text(d, R.id.userinfo_yytime_values).matches("已约：\\s*7小时\\s*取消：\\s*1小时"));
		d.findViewById(R.id.userinfo_btn_no).performClick(); // 以后提醒: asked again in two days
		// Asking later keeps the dialog open with the verdict block hidden, and the block is still
		// hidden when the same row is opened again.
		assertEquals(View.GONE, d.findViewById(R.id.userinfo_authuser_layout).getVisibility());
		d.findViewById(R.id.userinfo_phone_layout).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13702510114", dial.getDataString());
		d.findViewById(R.id.userinfo_btn_close).performClick();
		assertFalse(d.isShowing());

		Dialog again = tapRow(certified, 0);
		assertEquals(View.GONE, again.findViewById(R.id.userinfo_authuser_layout).getVisibility());
		// The hours row closes the dialog and starts the hours screen with the fan as its data
		// extra; the fan's state stays 1, because asking later changed nothing on the server.
		again.findViewById(R.id.userinfo_yytime_layout).performClick();
		assertFalse(again.isShowing());
		Intent hours = nextStarted();
		assertEquals(Activity_OrderCar_YYTime.class.getName(), hours.getComponent().getClassName());
		assertEquals(114, ((BeanFans) hours.getSerializableExtra("data")).getUid());
		assertEquals(1, state(14));

		Dialog next = tapRow(certified, 1);
		assertEquals("“马超” 已经毕业了吗？", text(next, R.id.userinfo_tips_title));
		// Graduating sets state 3, removes the row from the certified tab and puts the fan first
		// in the graduated tab, which now holds four.
		next.findViewById(R.id.userinfo_btn_yes).performClick();
		waitUntil(() -> !next.isShowing());
		assertEquals(3, state(13));
		rowLeaves(certified, 9);
		assertFalse(names(certified).contains("马超"));
		a.findViewById(R.id.finish).performClick();
		ListView graduated = list(tab(a, 3));
		waitRows(graduated, 4);
		assertEquals("马超", names(graduated).get(0));
	}

	@Test
	public void aStaleVerdictIsRefusedAndTheDialogStays() {
		// A showType of JUMP_TO_PENDING opens straight on the pending tab without a push.
		Activity_Students a = openTabs(new Intent(app, Activity_Students.class).putExtra("showType", Activity_Students.JUMP_TO_PENDING));
		ListView pending = list(tab(a, 0));
		waitRows(pending, 3);
		Dialog d = tapRow(pending, 0);
		server.store.find("fans", "PID", 17).addProperty("state", 2); // refused meanwhile on another phone
		// The server checks the verdict against the current state: accepting a fan already at 2 is
		// refused with a toast, the dialog stays open, and neither the state nor the list changes.
		d.findViewById(R.id.userinfo_btn_yes).performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("该学员当前状态不可进行此操作", toastText());
		assertTrue(d.isShowing());
		assertEquals(2, state(17));
		assertEquals(3, names(pending).size());
	}

	/** What SetFansAuth refuses: another coach's fan, and verdicts the app never offers for a state. */
	@Test
	public void setFansAuthKeepsToTheCoachsOwnFansAndTheOfferedSteps() {
		// Each pair is a PID and a verdict, and every call must fail. Read against the states
		// checked below: 23 is pending yet can't be accepted, 1 is certified and takes neither 2
		// nor 1, 18 is graduated and 21 rejected so neither can be accepted, 15 is pending and
		// can't go straight to graduated, and 99 has no record.
		int[][] refused = { { 23, 1 }, { 1, 2 }, { 1, 1 }, { 18, 1 }, { 21, 1 }, { 15, 3 }, { 99, 1 } };
		for (int[] r : refused) {
			assertFalse(r[0] + "→" + r[1], call(c -> new Api_Common(app).SetFansAuth(r[0], r[1], "", c)).isSuccess());
		}
		// The states after the loop show that none of the refused calls wrote anything.
		assertEquals(0, state(23));
		assertEquals(1, state(1));
		assertEquals(3, state(18));
		assertEquals(2, state(21));
		assertEquals(0, state(15));
	}

	@Test
	public void theSearchListShowsCertifiedFiveAPage_theGraduatedOnTheBox_andFindsByNameOrPhone() {
		// Opening the search screen resets the new-student count from 2 to 0.
		TheNewTag.setOrderCarStudent(app, 2);
		Activity_Students2 a = start(Activity_Students2.class, new Intent(app, Activity_Students2.class));
		assertEquals(0, UtilPref.getPreference(app, "new_ordercar_stu", -1));
		ListView l = list(a.getWindow().getDecorView());
		// This list pages five at a time.
		waitRows(l, 5);
		assertEquals("下一页", footer(l));
		clickFooter(l);
		waitRows(l, 10);

		((CheckBox) a.findViewById(R.id.actionbar_graduation)).setChecked(true);
		// Checking the graduation box adds the graduated fans and restarts at page one. Pages of 5
		// then reach 10, 15 and 17, that is 14 certified plus 3 graduated, with the graduated fans
		// last and marked 已毕业.
		waitRows(l, 5);
		for (int n : new int[] { 10, 15, 17 }) {
			clickFooter(l);
			waitRows(l, n);
		}
		assertEquals("共17位学员", footer(l));
		assertEquals(Arrays.asList("高远", "罗佳", "林峰"), names(l).subList(14, 17));
		View row = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(16, null, l);
		assertEquals("已毕业", text(row, R.id.stu_status));

		EditText search = (EditText) a.findViewById(R.id.search_input);
		search.setText("伟"); // 梁伟 was refused, 韩伟 follows another coach
		a.findViewById(R.id.search_btn).performClick();
		// The box is still checked, so the search also covers graduated fans, and a full phone
		// number finds one of them.
		waitUntil(() -> names(l).equals(Arrays.asList("张伟")));
		search.setText("13702510119");
		a.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> names(l).equals(Arrays.asList("罗佳")));
		// A search with no match shows the reply button with the quoted term; closing the search
		// hides it and reloads the first page of five.
		search.setText("无此人");
		a.findViewById(R.id.search_btn).performClick();
		Button reply = (Button) a.findViewById(R.id.btn_reply);
		waitUntil(() -> reply.getVisibility() == View.VISIBLE);
		assertEquals("没有找到“无此人”相关的学员", reply.getText().toString());
		a.findViewById(R.id.search_close).performClick();
		waitRows(l, 5);
		assertEquals(View.GONE, reply.getVisibility());
	}
}
