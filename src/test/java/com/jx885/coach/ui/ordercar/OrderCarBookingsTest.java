/*
 * Drives the coach app's booking screens under Robolectric, logging in first and then tapping
 * views as a user would. The results are checked two ways: on screen, flattened into short strings
 * by grid() and rows(), and in the stored records, through status() and seats(). That way each UI
 * action is matched to its effect on the server. Booking statuses seen here are 1 active, 2
 * deleted, 3 cancelled by the student and 4 absent. The grid helpers unwrap the StickyGridHeaders
 * adapter, because its wrapper mixes header and filler cells in among the students.
 */
package com.jx885.coach.ui.ordercar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.bean.BeanFans;
import com.jx885.coach.bean.BeanReserveList;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.ui.Activity_Invite;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.Test;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/** The students' bookings of the demo coach's slots: who booked, deleting, marking absent, the day views. */
public class OrderCarBookingsTest extends OrderCarTest {

	@Test
	public void theQueryShowsADaysStudentsBySlotAndABookingIsDeletedBeforeItsSlot() {
		login();
		// Child k of the day list is day(k). The list loads asynchronously, so the test waits for
		// all eight rows before reading them.
		Activity_OrderCar_Query query = start(Activity_OrderCar_Query.class, new Intent(app, Activity_OrderCar_Query.class));
		LinearLayout days = (LinearLayout) page(query, Fragment_OrderCar_Info_Release.class, 1).getView()
				.findViewById(R.id.layout_listview_reserve);
		waitUntil(() -> days.getChildCount() == 8);
		// Day 3 is not published in the seed, and on the query screen its publish button is made
		// invisible rather than gone.
		assertEquals(View.INVISIBLE, days.getChildAt(3).findViewById(R.id.ordercar_release).getVisibility());
		days.getChildAt(1).findViewById(R.id.ordercar_layout_info).performClick();
		// started() gives back the intent that the tap launched, and the test then runs that
		// intent as a real activity.
		Activity_OrderCar_Query_Date date = start(Activity_OrderCar_Query_Date.class, started(Activity_OrderCar_Query_Date.class));
		later();
		GridView grid = (GridView) date.findViewById(R.id.mlistview);
		// An underscore is a free seat. The 14:00 slot has three seats and one booking, so it
		// shows one name and two underscores.
		waitUntil(() -> "08:00 - 10:00: 张伟 李娜 | 14:00 - 17:00: 王芳 _ _".equals(grid(grid)));

		clickUser(grid, "王芳");
		Dialog opt = dialogWith(R.id.btnRemove);
		// The slot has not ended yet, so the options offer delete and hide the absent mark. The
		// next test shows the reverse on a past day.
		assertEquals(View.GONE, opt.findViewById(R.id.btnAbsent_layout).getVisibility());
		opt.findViewById(R.id.btnRemove).performClick();
		confirm();
		waitUntil(() -> "08:00 - 10:00: 张伟 李娜 | 14:00 - 17:00: _ _ _".equals(grid(grid)));
		// Booking 10 is this student's. Deleting it sets status 2 and keeps the record, and the
		// booked count of slot 7 falls from 1 to 0.
		assertEquals(2, status(10));
		assertEquals(0, seats(1, day(1), 7));
	}

	@Test
	public void afterItsSlotAStudentIsCalledMarkedAbsentAndTheMarkTakenBack() {
		login();
		// The date grid is fed directly with the car, the date and the server's slot list for
		// yesterday, without going through the query screen.
		Intent i = new Intent(app, Activity_OrderCar_Query_Date.class).putExtra("CarInfo", car(1)).putExtra("date", day(-1))
				.putExtra("data", new ArrayList<>(reserveList(1, day(-1))));
		Activity_OrderCar_Query_Date date = start(Activity_OrderCar_Query_Date.class, i);
		later();
		GridView grid = (GridView) date.findViewById(R.id.mlistview);
		// 李娜 starts out marked absent, and here the afternoon slot has two seats.
		waitUntil(() -> "08:00 - 10:00: 张伟 李娜* | 14:00 - 16:00: 王芳 _".equals(grid(grid)));

		clickUser(grid, "张伟");
		Dialog opt = dialogWith(R.id.btnAbsent);
		// For an ended slot the rule flips: the absent mark is offered and delete is hidden.
		assertEquals(View.GONE, opt.findViewById(R.id.btnRemove_layout).getVisibility());
		opt.findViewById(R.id.btnCall).performClick();
		// Calling launches a dial intent that carries the student's phone number.
		assertEquals("tel:13702510101", nextStarted().getDataString());

		clickUser(grid, "张伟");
		// The absent button's label depends on the student's current mark: one label marks, the
		// other takes the mark away.
		assertEquals("标记缺席", text(dialogWith(R.id.btnAbsent), R.id.btnAbsent));
		dialogWith(R.id.btnAbsent).findViewById(R.id.btnAbsent).performClick();
		confirm();
		waitUntil(() -> "08:00 - 10:00: 张伟* 李娜* | 14:00 - 16:00: 王芳 _".equals(grid(grid)));
		clickUser(grid, "李娜");
		assertEquals("去除缺席标记", text(dialogWith(R.id.btnAbsent), R.id.btnAbsent));
		dialogWith(R.id.btnAbsent).findViewById(R.id.btnAbsent).performClick();
		confirm();
		waitUntil(() -> "08:00 - 10:00: 张伟* 李娜 | 14:00 - 16:00: 王芳 _".equals(grid(grid)));
		// Booking 1 (张伟) is now 4, absent, and booking 2 (李娜) is back to 1, active.
		assertEquals(4, status(1));
		assertEquals(1, status(2));
		// An absent student still holds the seat.
		assertEquals(2, seats(1, day(-1), 1));
	}

	@Test
	public void theServerOnlyChangesTheCoachsOwnBookingsAsTheirTimeAllows() {
		login();
		Api_OrderCar api = new Api_OrderCar(app);
		// Each pair is {booking id, requested status} and matches by index the refusal text below
		// it. For example, {1, 2} asks to delete booking 1, whose slot is already over.
		int[][] cases = { { 1, 2 }, { 8, 4 }, { 8, 1 }, { 3, 1 }, { 11, 2 }, { 15, 2 }, { 2, 4 } };
		String[] refused = { "该时段已结束，不可删除预约", "该时段尚未结束，不可标记缺席", "该学员没有缺席标记", "该预约已删除", "学员已取消该预约",
				"预约不存在", "该学员已标记缺席" };
		for (int k = 0; k < cases.length; k++) {
			int[] c = cases[k];
			// call() runs the API request and returns its response, and the test compares the
			// response's error text.
			assertEquals(refused[k], call(r -> api.SetReserveStatus(c[0], c[1], r)).getErrInfo());
		}
		// The statuses of bookings 1 to 15 are the same after all seven refusals. Booking 15 is in
		// the store with status 1, yet it was refused as not found.
		assertEquals("1 4 2 1 1 1 1 1 1 1 3 1 1 3 1", statuses());
		// Slot 14 and student 201 are unknown ids, and each is refused with its own message.
		assertEquals("该时间段不存在", call(r -> api.ReserveuserList(14, r)).getErrInfo());
		assertEquals("学员不存在", call(r -> api.GetUserReserveDetail(true, 201, r)).getErrInfo());
	}

	@Test
	public void aDaysSlotsListTheirStudentsABookingIsDeletedAndTheCallerRefreshes() {
		login();
		Activity_OrderCar_Release release = start(Activity_OrderCar_Release.class, new Intent(app, Activity_OrderCar_Release.class));
		LinearLayout days = (LinearLayout) page(release, Fragment_OrderCar_Info_Release.class, 1).getView()
				.findViewById(R.id.layout_listview_reserve);
		waitUntil(() -> days.getChildCount() == 8);
		days.getChildAt(1).findViewById(R.id.ordercar_layout_info).performClick();
		Intent open = started(Activity_OrderCar_Info_Date.class);
		Activity_OrderCar_Info_Date date = start(Activity_OrderCar_Info_Date.class, open);
		LinearLayout rows = (LinearLayout) date.findViewById(R.id.layout_datas);
		// Part titles and slot rows alternate, so child 3 is the afternoon slot, with 1 of its 3
		// seats taken.
		assertEquals("上午 08:00 - 10:00 2 / 2 下午 14:00 - 17:00 1 / 3", rows(rows));

		rows.getChildAt(3).performClick();
		// The slot's students open in a dialog once their data has loaded, so the test waits for
		// it.
		waitUntil(() -> dialogWith(R.id.userlist) != null);
		Dialog users = dialogWith(R.id.userlist);
		assertEquals("已约：1", text(users, R.id.timeUserCount));
		ListView list = (ListView) users.findViewById(R.id.userlist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王芳 ￥30", text(row, R.id.name) + " " + text(row, R.id.money));
		row.findViewById(R.id.btnRemove).performClick();
		confirm();
		// Deleting from the dialog marks booking 10 as deleted, and the day view recounts the
		// afternoon to 0 of 3.
		waitUntil(() -> status(10) == 2);
		waitUntil(() -> rows(rows).endsWith("14:00 - 17:00 0 / 3"));

		date.findViewById(R.id.sticky_btn_notify).performClick();
		// Notify opens the invite screen with showType 1, and modify opens the day editor for
		// day(1).
		assertEquals(1, started(Activity_Invite.class).getIntExtra("showType", 0));
		date.findViewById(R.id.sticky_btn_modify).performClick();
		Intent modify = started(Activity_OrderCar_Setting_Date.class);
		assertEquals(day(1), modify.getStringExtra("date"));
		// The morning is still booked, so the day is not published again.
		Activity_OrderCar_Setting_Date editor = start(Activity_OrderCar_Setting_Date.class, modify);
		waitUntil(() -> !slots(editor).isEmpty());
		editor.findViewById(R.id.sticky_btn_save).performClick();
		confirm();
		// The server refuses the save because the morning still has two bookings, so the stored
		// day stays as it was.
		waitUntil(() -> "该日已有学员预约，不可修改".equals(toastText()));
		assertEquals("08:00-10:00x2 14:00-17:00x3", serverDay(1, day(1)));

		date.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After the deletion, going back puts isNeedRefresh in the activity result.
		assertTrue(result(date).getBooleanExtra("isNeedRefresh", false));
		shadowOf(release).receiveResult(open, Activity.RESULT_OK, result(date));
		// Passing that result to the release screen reloads day 1. The morning is still full, the
		// afternoon reads 0 of 3, and -- marks that there is no evening slot.
		waitUntil(() -> "已约满|0 / 3|--".equals(counts(days.getChildAt(1))));

		// A day changed in the editor closes the day view too, and the caller is told.
		Activity_OrderCar_Info_Date again = start(Activity_OrderCar_Info_Date.class, open);
		again.findViewById(R.id.sticky_btn_modify).performClick();
		Intent edit = started(Activity_OrderCar_Setting_Date.class);
		// An editor result that carries isNeedRefresh makes the day view finish at once and pass
		// the flag on to its caller.
		shadowOf(again).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("isNeedRefresh", true));
		assertTrue(again.isFinishing());
		assertTrue(result(again).getBooleanExtra("isNeedRefresh", false));
	}

	@Test
	public void pendingDaysShowTheirSlotsOrTheDefaultTemplateAndOpenTheEditor() {
		login();
		Activity_OrderCar_Info info = start(Activity_OrderCar_Info.class, new Intent(app, Activity_OrderCar_Info.class).putExtra("CarInfo", car(1)));
		LinearLayout days = (LinearLayout) page(info, Fragment_OrderCar_Info_Pending.class, 1).getView()
				.findViewById(R.id.layout_listview_pending);
		waitUntil(() -> days.getChildCount() == 8);
		// Pending rows start at day(8). Each row counts the seats in the morning, afternoon and
		// evening, and -- marks a part of the day with no slots.
		assertEquals("4|4|1", counts(days.getChildAt(0)));
		assertEquals("4|3|--", counts(days.getChildAt(1)));
		// The eight rows cover day(8) to day(15), so the last row carries the label for day(15).
		assertEquals(label(15), text(days.getChildAt(7), R.id.ordercar_day));

		days.getChildAt(1).findViewById(R.id.ordercar_layout).performClick();
		Intent open = started(Activity_OrderCar_Setting_Date.class);
		// showType 0 opens the editor on a pending day. It loads 08:00-12:00x4 13:00-17:00x3, the
		// same seats the row counted.
		assertEquals(0, open.getIntExtra("showType", -1));
		Activity_OrderCar_Setting_Date editor = start(Activity_OrderCar_Setting_Date.class, open);
		waitUntil(() -> "08:00-12:00x4 13:00-17:00x3".equals(slots(editor)));
		// Adding to an empty evening and accepting the time dialog unchanged gives 18:00-19:00
		// with one seat.
		editor.findViewById(R.id.ordercar_time_evening).findViewById(R.id.time_add_item).performClick();
		dialogWith(R.id.start_hour).findViewById(R.id.dialog_btn_fixed).performClick();
		editor.findViewById(R.id.sticky_btn_save).performClick();
		// Saving here needs no confirmation. The editor finishes once the server has stored the
		// day.
		waitUntil(editor::isFinishing);
		assertEquals("08:00-12:00x4 13:00-17:00x3 18:00-19:00x1", serverDay(1, day(9)));

		shadowOf(info).receiveResult(open, Activity.RESULT_OK, result(editor));
		// The editor's result makes the pending view recount day(9), whose evening now reads 1.
		waitUntil(() -> "4|3|1".equals(counts(days.getChildAt(1))));
	}

	@Test
	public void aSlotsStudentsArePagedCalledAndDeletedAndTheCountGoesBack() {
		login();
		// The slot's students come from ReserveuserList(6) and are handed to the screen in the
		// data extra.
		List<BeanReserveUser> users = beans(call(r -> new Api_OrderCar(app).ReserveuserList(6, r)), new TypeToken<List<BeanReserveUser>>() {
		});
		Intent i = new Intent(app, Activity_OrderCar_Info_User.class).putExtra("ReserveDateId", 6).putExtra("BeginTime", "08:00")
				.putExtra("EndTime", "10:00").putExtra("data", new ArrayList<>(users));
		Activity_OrderCar_Info_User a = start(Activity_OrderCar_Info_User.class, i);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// The pager has one page per student, and slot 6 holds two.
		assertEquals("08:00 - 10:00 2", text(a, R.id.timeArea) + " " + pager.getAdapter().getCount());
		View first = userPage(a, 0);
		assertEquals("张伟 13702510101", text(first, R.id.userinfo_name_values) + " " + text(first, R.id.userinfo_phone_values));

		first.findViewById(R.id.userinfo_btn_call).performClick();
		assertEquals("tel:13702510101", nextStarted().getDataString());
		first.findViewById(R.id.userinfo_btn_del).performClick();
		confirm();
		// Deleting 张伟 (booking 8) removes his page and sets the booking's status to 2.
		waitUntil(() -> pager.getAdapter().getCount() == 1);
		assertEquals(2, status(8));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Going back reports how many students were deleted and from which slot.
		assertEquals("1 6", result(a).getIntExtra("delUserCount", 0) + " " + result(a).getIntExtra("ReserveDateId", 0));

		// both deleted on one screen: the page shows who is left, and the count is both
		int deleted = status(8);
		// deleted holds the status value of a deleted booking. Booking 8 is then made active again
		// so that both students can be deleted on a fresh screen.
		record("bookings", 8).addProperty("Status", 1);
		Activity_OrderCar_Info_User b = start(Activity_OrderCar_Info_User.class, new Intent(i).putExtra("data", new ArrayList<>(users)));
		ViewPager pages = (ViewPager) b.findViewById(R.id.viewpager);
		assertEquals(2, pages.getAdapter().getCount());
		userPage(b, 0).findViewById(R.id.userinfo_btn_del).performClick();
		confirm();
		waitUntil(() -> pages.getAdapter().getCount() == 1);
		View left = userPage(b, 0);
		// After the first deletion, the only page left is the second student's, now at position 0.
		assertEquals(users.get(1).getName(), text(left, R.id.userinfo_name_values));
		left.findViewById(R.id.userinfo_btn_del).performClick();
		confirm();
		// Deleting the last student finishes the screen on its own, with no back press.
		waitUntil(b::isFinishing);
		assertEquals(2, result(b).getIntExtra("delUserCount", 0));
		// Bookings 8 and 9 both end up with the deleted status.
		assertEquals(deleted + " " + deleted, status(8) + " " + status(9));
	}

	@Test
	public void todaysBookingsAreShownPerCarAndHandled() {
		login();
		Activity_OrderCar_DoDay doDay = start(Activity_OrderCar_DoDay.class, new Intent(app, Activity_OrderCar_DoDay.class));
		GridView grid = (GridView) page(doDay, Fragment_Ordercar_UserList.class, 1).getView().findViewById(R.id.mlistview);
		// Today's view lists only booked students, with no underscores for free seats. The money
		// field shows either free or the price.
		waitUntil(() -> "08:00 - 10:00: 刘洋 | 14:00 - 16:00: 陈静 杨帆".equals(grid(grid)));
		assertEquals("免费 ￥50", text(item(grid, 0), R.id.money) + " " + text(item(grid, 1), R.id.money));
		// Page 2 holds the other car's grid, with its own bookings.
		GridView second = (GridView) page(doDay, Fragment_Ordercar_UserList.class, 2).getView().findViewById(R.id.mlistview);
		waitUntil(() -> "14:00 - 16:00: 黄敏".equals(grid(second)));

		// Before ten the morning booking can be deleted, after it the student marked absent.
		boolean over = !LocalTime.now().isBefore(LocalTime.of(10, 0));
		clickUser(grid, "刘洋");
		int button = over ? R.id.btnAbsent : R.id.btnRemove;
		dialogWith(button).findViewById(button).performClick();
		confirm();
		// Booking 5 (刘洋) goes to 4, absent, or to 2, deleted.
		waitUntil(() -> status(5) == (over ? 4 : 2));
		// Deleting empties the morning slot, and a slot with no students drops out of this view
		// along with its header.
		String after = over ? "08:00 - 10:00: 刘洋* | 14:00 - 16:00: 陈静 杨帆" : "14:00 - 16:00: 陈静 杨帆";
		waitUntil(() -> after.equals(grid(grid)));
	}

	@Test
	public void aStudentsHistoryShowsTotalsAndEachBookingsState() {
		login();
		// The student is taken straight from the server's fans store and passed as the screen's
		// data extra.
		BeanFans fan = new Gson().fromJson(server.store.find("fans", "uid", 101), BeanFans.class);
		Activity_OrderCar_YYTime a = start(Activity_OrderCar_YYTime.class, new Intent(app, Activity_OrderCar_YYTime.class).putExtra("data", fan));
		ListView list = list(a, 4);
		// The totals, 12 and ￥80, are not the sum of the four rows' hours (1+1+1+2).
		assertEquals("12 ￥80", text(a, R.id.yytime_count_hours) + " " + text(a, R.id.yytime_count_money));
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < 4; k++) {
			// Row positions are offset past the list's header views.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + k, null, list);
			ImageView st = (ImageView) row.findViewById(R.id.yytime_status);
			// A hidden status icon counts as 0. Otherwise resId() supplies the drawable shown,
			// which the next step maps to a word.
			int icon = st.getVisibility() != View.VISIBLE ? 0 : resId(st);
			b.append(text(row, R.id.yytime_day)).append(' ').append(text(row, R.id.yytime_time)).append(' ').append(text(row, R.id.yytime_hours))
					.append(icon == R.drawable.icon_ordercar_user_sta_del ? " 删" : icon == R.drawable.icon_ordercar_user_sta_cancel ? " 取消" : icon == 0 ? "" : " ?")
					.append('|');
		}
		// The third row's day is blank because it shares day(-1) with the row above it.
		assertEquals(label(1) + " 08:00 - 10:00 1|" + label(-1) + " 08:00 - 10:00 1| 14:00 - 16:00 1 删|" + label(-3) + " 08:00 - 10:00 2 取消|", b.toString());
	}

	private String label(int n) {
		// Takes the month from indexes 5 to 6 and the day from index 8 onward of the
		// year-month-day string from day(n), keeping any leading zeros.
		return day(n).substring(5, 7) + "月" + day(n).substring(8) + "日";
	}

	private List<BeanReserveList> reserveList(int carId, String date) {
		// The anonymous TypeToken subclass keeps the list's element type for Gson.
		return beans(call(r -> new Api_OrderCar(app).ReserveList(date, date, carId, r)), new TypeToken<List<BeanReserveList>>() {
		});
	}

	/** The booked count the release view reads for a slot. */
	private int seats(int carId, String date, int slotId) {
		for (BeanReserveList s : reserveList(carId, date)) {
			if (s.getID() == slotId) return s.getCurReserveCount();
		}
		// Returns -1 when the slot id is not on that day, so a missing slot fails every count
		// assertion.
		return -1;
	}

	private String statuses() {
		StringBuilder b = new StringBuilder();
		// Lists the statuses of bookings 1 to 15 in id order, separated by spaces.
		for (int id = 1; id <= 15; id++) b.append(id == 1 ? "" : " ").append(status(id));
		return b.toString();
	}

	/** The day view's rows: the parts of the day and each slot's "begin - end booked / limit". */
	private static String rows(LinearLayout rows) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < rows.getChildCount(); k++) {
			View r = rows.getChildAt(k);
			// A child that has a part title is a heading. Every other child is a slot row showing
			// its time and booked / limit.
			b.append(k == 0 ? "" : " ").append(r.findViewById(R.id.timearea_title) != null ? text(r, R.id.timearea_title)
					: text(r, R.id.item_time) + " " + text(r, R.id.item_count));
		}
		return b.toString();
	}

	private static StickyGridHeadersBaseAdapter inner(GridView g) {
		// The grid holds the library's wrapper. The wrapped adapter numbers the students without
		// any headers or fillers.
		return ((StickyGridHeadersBaseAdapterWrapper) g.getAdapter()).getWrappedAdapter();
	}

	private static View item(GridView g, int k) {
		return inner(g).getView(k, null, g);
	}

	/** The grid's slots and their seats, "08:00 - 10:00: 张伟 李娜*" (* absent, _ a free seat). */
	private static String grid(GridView g) {
		StickyGridHeadersBaseAdapter a = inner(g);
		StringBuilder b = new StringBuilder();
		int k = 0;
		for (int h = 0; h < a.getNumHeaders(); h++) {
			b.append(h == 0 ? "" : " | ").append(text(a.getHeaderView(h, null, g), R.id.timearea)).append(':');
			// k keeps counting across headers because the wrapped adapter's positions are flat:
			// all of header 0's items come first, then header 1's.
			for (int n = 0; n < a.getCountForHeader(h); n++, k++) {
				View v = a.getView(k, null, g);
				// An empty name means a free seat.
				b.append(' ').append(text(v, R.id.name).isEmpty() ? "_" : text(v, R.id.name));
				if (v.findViewById(R.id.absent).getVisibility() == View.VISIBLE) b.append('*');
			}
		}
		return b.toString();
	}

	/** Taps the student's cell, at its place in the grid among the headers and fillers. */
	private static void clickUser(GridView g, String name) {
		int k = -1;
		for (int n = 0; n < inner(g).getCount(); n++) {
			// k ends on the last cell with that name, counted in the wrapped adapter's numbering.
			if (name.equals(text(item(g, n), R.id.name))) k = n;
		}
		ListAdapter w = g.getAdapter();
		for (int p = 0, n = -1; p < w.getCount(); p++) {
			// In the wrapper's numbering, cells with a view type below 2 are skipped as headers
			// and fillers. The k-th remaining cell is the student's.
			if (w.getItemViewType(p) >= 2 && ++n == k) {
				// Clicking by position fires the grid's item listener, just as a tap would.
				g.performItemClick(null, p, 0);
				return;
			}
		}
		throw new AssertionError("no cell for " + name);
	}

	/** The view of the pager's student page at that position. */
	private static View userPage(Activity_OrderCar_Info_User a, int position) {
		// The one-element array lets the lambda keep the view it finds.
		final View[] found = new View[1];
		waitUntil(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				// The pager creates page fragments as it lays out, so the search repeats inside
				// waitUntil. The position argument tells the pages apart.
				if (f instanceof Fragment_Ordercar_User && f.getView() != null && f.getArguments().getInt("position") == position) found[0] = f.getView();
			}
			return found[0] != null;
		});
		return found[0];
	}
}
