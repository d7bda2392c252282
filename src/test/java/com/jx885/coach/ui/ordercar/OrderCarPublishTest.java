/*
 * Tests how a car's days are published, modified and closed through the day editor, and how the
 * coach's default template and latest booking time are set. Each UI step is checked against the
 * server store through serverDay() and template(), both of which format slots as begin-end x
 * seats. Saving a day also makes it the coach's default template on the server and keeps a copy in
 * ACache. That phone copy is where a later draft starts from when the server holds no template.
 * The server's checks are called directly through Api_OrderCar.
 */
package com.jx885.coach.ui.ordercar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jx885.coach.R;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.util.ACache;
import com.jx885.coach.view.ReleaseDaySend;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;

import antistatic.spinnerwheel.AbstractWheel;

/** Publishing a car's days: the release view, the day editor, the default template and the latest booking time. */
public class OrderCarPublishTest extends OrderCarTest {

	@Test
	public void aDayIsPublishedFromTheServersTemplateWithASlotAddedAndTheReleaseViewCountsIt() {
		login();
		Activity_OrderCar_Release release = start(Activity_OrderCar_Release.class, new Intent(app, Activity_OrderCar_Release.class));
		ViewPager pager = (ViewPager) release.findViewById(R.id.viewpager);
		LinearLayout days = (LinearLayout) page(release, Fragment_OrderCar_Info_Release.class, 1).getView()
				.findViewById(R.id.layout_listview_reserve);
		waitUntil(() -> days.getChildCount() == 8);
		// The pager's titles are the names of the coach's two cars.
		assertEquals("捷达科二车|桑塔纳科三车", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1));
		// Each part of the day shows booked / seats: on day 0 the morning is 1 of 2, the afternoon
		// 2 of 3 and the evening 0 of 2.
		assertEquals("1 / 2|2 / 3|0 / 2", counts(days.getChildAt(0)));
		assertEquals("已约满|1 / 3|--", counts(days.getChildAt(1)));
		assertEquals("0 / 2|0 / 2|--", counts(days.getChildAt(2)));
		// Days 3 to 7 are not published, so each shows a publish row instead.
		for (int i = 3; i < 8; i++) assertTrue(days.getChildAt(i) instanceof ReleaseDaySend);

		days.getChildAt(3).findViewById(R.id.ordercar_release).performClick();
		Intent publish = started(Activity_OrderCar_Setting_Date.class);
		// showType 1 means publishing a new day.
		assertEquals(1, publish.getIntExtra("showType", -1));
		Activity_OrderCar_Setting_Date editor = start(Activity_OrderCar_Setting_Date.class, publish);
		waitUntil(() -> !slots(editor).isEmpty());
		// The draft is filled from the server's default template.
		assertEquals("08:00-10:00x2 10:00-12:00x2 14:00-16:00x2 16:00-18:00x2 19:00-21:00x1", slots(editor));

		// A new evening slot starts where the last one ends, and must end after it starts.
		editor.findViewById(R.id.ordercar_time_evening).findViewById(R.id.time_add_item).performClick();
		Dialog time = dialogWith(R.id.start_hour);
		// End-hour index 0 gives an end that is not after the 21:00 start, so the save is refused
		// with a toast and the same dialog is used again.
		wheel(time, R.id.end_hour).setCurrentItem(0);
		time.findViewById(R.id.dialog_btn_fixed).performClick();
		assertEquals("结束时间应大于开始时间", toastText());
		// End-hour index 1 and minute index 6 give 22:30, as the expected slot shows. The two taps
		// then raise the seats from 1 to 3.
		wheel(time, R.id.end_hour).setCurrentItem(1);
		wheel(time, R.id.end_mins).setCurrentItem(6);
		time.findViewById(R.id.usercount_btn_add).performClick();
		time.findViewById(R.id.usercount_btn_add).performClick();
		time.findViewById(R.id.dialog_btn_fixed).performClick();
		waitUntil(() -> slots(editor).endsWith("19:00-21:00x1 21:00-22:30x3"));

		editor.findViewById(R.id.sticky_btn_save).performClick();
		confirm();
		waitUntil(editor::isFinishing);
		String published = "08:00-10:00x2 10:00-12:00x2 14:00-16:00x2 16:00-18:00x2 19:00-21:00x1 21:00-22:30x3";
		assertEquals(published, serverDay(1, day(3)));
		// The published day becomes the default template on the server.
		waitUntil(() -> published.equals(template()));
		// The phone's copy under template_1 holds the same six slots.
		assertEquals(6, ((ArrayList<?>) ACache.get(app).getAsObject("template_1")).size());

		shadowOf(release).receiveResult(publish, Activity.RESULT_OK, result(editor));
		waitUntil(() -> !(days.getChildAt(3) instanceof ReleaseDaySend));
		// The seats per part are morning 2+2, afternoon 2+2 and evening 1+3, so each part reads 0
		// / 4.
		assertEquals("0 / 4|0 / 4|0 / 4", counts(days.getChildAt(3)));
	}

	@Test
	public void withoutACarTheReleaseAndTheQueryOfferToAddOne() {
		login();
		// Removing coach 1's cars makes both screens fall back to their add-a-car prompt.
		server.store.list("cars").removeIf(c -> c.get("CoachId").getAsInt() == 1);
		Activity_OrderCar_Release release = start(Activity_OrderCar_Release.class, new Intent(app, Activity_OrderCar_Release.class));
		waitUntil(() -> "立即添加".equals(text(release, R.id.err_btn_reply)));
		release.findViewById(R.id.err_btn_reply).performClick();
		started(Activity_OrderCar_CarInfo_Add.class);

		Activity_OrderCar_Query query = start(Activity_OrderCar_Query.class, new Intent(app, Activity_OrderCar_Query.class));
		waitUntil(() -> "立即添加".equals(text(query, R.id.err_btn_reply)));
		query.findViewById(R.id.err_btn_reply).performClick();
		Intent add = started(Activity_OrderCar_CarInfo_Add.class);
		// A type 1 result from the add screen brings up a confirmation, and confirming it opens
		// the release screen.
		shadowOf(query).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("type", 1));
		confirm();
		started(Activity_OrderCar_Release.class);
	}

	@Test
	public void aDayIsModifiedOrClosedAndTheLastReleaseIsTheNextDraft() {
		login();
		// showType 2 edits a day that is already published. day(2) starts with 09:00-11:00x2 and
		// 15:00-17:00x2.
		Activity_OrderCar_Setting_Date modify = start(Activity_OrderCar_Setting_Date.class, setting(2, day(2)));
		waitUntil(() -> "09:00-11:00x2 15:00-17:00x2".equals(slots(modify)));
		((View) modify.findViewById(R.id.ordercar_time_morning)).findViewById(R.id.usercount_btn_add).performClick();
		// Unlike publishing, saving a modified day needs no confirmation.
		modify.findViewById(R.id.sticky_btn_save).performClick();
		waitUntil(modify::isFinishing);
		assertEquals("09:00-11:00x3 15:00-17:00x2", serverDay(1, day(2)));
		assertEquals(0, record("slots", 8).get("Status").getAsInt());
		waitUntil(() -> "09:00-11:00x3 15:00-17:00x2".equals(template()));

		// The next day to publish starts from that release, kept on the phone.
		server.store.list("templates").clear();
		Activity_OrderCar_Setting_Date next = start(Activity_OrderCar_Setting_Date.class, setting(1, day(5)));
		waitUntil(() -> "09:00-11:00x3 15:00-17:00x2".equals(slots(next)));
		// Once every part is emptied, saving is refused without a request.
		for (int id : AREAS) next.findViewById(id).findViewById(R.id.time_clean_item).performClick();
		next.findViewById(R.id.sticky_btn_save).performClick();
		assertEquals("请先设置", toastText());

		Activity_OrderCar_Setting_Date close = start(Activity_OrderCar_Setting_Date.class, setting(2, day(2)));
		waitUntil(() -> !slots(close).isEmpty());
		// Closing the day, after confirming, removes all of its slots from the server.
		close.findViewById(R.id.sticky_btn_close).performClick();
		confirm();
		waitUntil(close::isFinishing);
		assertEquals("", serverDay(1, day(2)));
	}

	@Test
	public void theServerRefusesOverlapsSlotsOutsideTheirPartOfTheDayPastOrBookedDaysAndOthersCars() {
		login();
		Api_OrderCar api = new Api_OrderCar(app);
		// Each row is {car id, date, slot JSON, expected refusal}. They cover overlapping
		// 08:00-10:00 and 09:30-11:00, a 19:00 end past the afternoon, zero seats, a past day, a
		// booked day and another coach's car.
		String[][] cases = {
				{ "1", day(4), "[{TimeArea:1,BeginTime:'08:00',EndTime:'10:00',LimitUserCount:2},{TimeArea:1,BeginTime:'09:30',EndTime:'11:00',LimitUserCount:1}]", "时间段有重叠" },
				{ "1", day(4), "[{TimeArea:2,BeginTime:'17:00',EndTime:'19:00',LimitUserCount:2}]", "17:00 - 19:00 不在下午的时间范围内" },
				{ "1", day(4), "[{TimeArea:3,BeginTime:'19:00',EndTime:'21:00',LimitUserCount:0}]", "每个时间段至少可约1人" },
				{ "1", day(-2), "[]", "不能修改已过去的日期" },
				{ "1", day(1), "[]", "该日已有学员预约，不可修改" },
				{ "3", day(4), "[]", "车辆不存在" } };
		for (String[] c : cases) {
			assertEquals(c[3], call(r -> {
				try {
					// The JSONArray constructor throws a checked exception, which the lambda
					// rethrows as an AssertionError.
					api.SetReserve(c[1], Integer.parseInt(c[0]), new JSONArray(c[2]), r);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}).getErrInfo());
		}
		// The refusals stored nothing: day(1) keeps its slots and day(4) stays empty.
		assertEquals("08:00-10:00x2 14:00-17:00x3", serverDay(1, day(1)));
		assertEquals("", serverDay(1, day(4)));
	}

	@Test
	public void theDefaultTemplateIsEditedAndTheLatestBookingTimeChanged() {
		login();
		Activity_OrderCar_Template t = start(Activity_OrderCar_Template.class, new Intent(app, Activity_OrderCar_Template.class));
		// The latest booking time and the template load asynchronously, so the test waits for
		// both.
		waitUntil(() -> "2小时".equals(text(t, R.id.ordercar_maxtime_values)) && !slots(t).isEmpty());

		t.findViewById(R.id.ordercar_maxtime_layout).performClick();
		Dialog max = dialogWith(R.id.resmax_hour);
		// The hour wheel's index equals the hours shown, so index 2 stands for 2 hours.
		assertEquals(2, wheel(max, R.id.resmax_hour).getCurrentItem());
		wheel(max, R.id.resmax_hour).setCurrentItem(1);
		// Hour 1 and minute index 6 make 1 hour 30 minutes, which is stored as 90 in the ycwhere
		// record.
		wheel(max, R.id.resmax_min).setCurrentItem(6);
		max.findViewById(R.id.dialog_btn_fixed).performClick();
		waitUntil(() -> "1小时30分钟".equals(text(t, R.id.ordercar_maxtime_values)));
		assertEquals(90, record("ycwhere", 1).get("maxtime").getAsInt());

		t.findViewById(R.id.ordercar_time_evening).findViewById(R.id.time_clean_item).performClick();
		t.findViewById(R.id.bottombar_btn_save).performClick();
		confirm();
		waitUntil(t::isFinishing);
		assertEquals("08:00-10:00x2 10:00-12:00x2 14:00-16:00x2 16:00-18:00x2", template());
		// The template record keeps its own maxtime of 60, separate from the 90 saved in ycwhere.
		assertEquals(60, record("templates", 1).get("maxtime").getAsInt());
	}

	@Test
	public void withoutATemplateOrALatestTimeBothAreSetUpNew() {
		login();
		server.store.list("templates").clear();
		server.store.list("ycwhere").clear();
		Activity_OrderCar_Template t = start(Activity_OrderCar_Template.class, new Intent(app, Activity_OrderCar_Template.class));
		// With no ycwhere record the time shows as unlimited, and with no template the screen
		// offers to set one up.
		waitUntil(() -> "不限".equals(text(t, R.id.ordercar_maxtime_values)) && "立即设置".equals(text(t, R.id.err_btn_reply)));

		t.findViewById(R.id.ordercar_maxtime_layout).performClick();
		// Accepting the dialog unchanged sets 1 hour, which creates a ycwhere record holding 60.
		dialogWith(R.id.resmax_hour).findViewById(R.id.dialog_btn_fixed).performClick();
		waitUntil(() -> "1小时".equals(text(t, R.id.ordercar_maxtime_values)));
		assertEquals(60, server.store.list("ycwhere").get(0).get("maxtime").getAsInt());

		t.findViewById(R.id.err_btn_reply).performClick();
		t.findViewById(R.id.bottombar_btn_save).performClick();
		// An empty template is refused before anything is sent.
		assertEquals("请先设置", toastText());
		t.findViewById(R.id.ordercar_time_morning).findViewById(R.id.time_add_item).performClick();
		dialogWith(R.id.start_hour).findViewById(R.id.dialog_btn_fixed).performClick();
		t.findViewById(R.id.bottombar_btn_save).performClick();
		confirm();
		waitUntil(t::isFinishing);
		// A first morning slot defaults to 00:00-01:00 with one seat.
		assertEquals("00:00-01:00x1", template());
	}

	private Intent setting(int showType, String date) {
		// Builds the day-editor intent for car 1, with the given mode and date.
		return new Intent(app, Activity_OrderCar_Setting_Date.class).putExtra("showType", showType).putExtra("date", date)
				.putExtra("CarInfo", car(1));
	}

	private static AbstractWheel wheel(Dialog d, int id) {
		return (AbstractWheel) d.findViewById(id);
	}

	/** The coach's default template on the server, as slots(). */
	private String template() {
		StringBuilder b = new StringBuilder();
		for (JsonObject t : rows("templates")) {
			// Only coach 1's default template counts, and every other row is skipped.
			if (t.get("CoachId").getAsInt() != 1 || !"1".equals(t.get("isdefault").getAsString())) continue;
			for (JsonElement e : t.getAsJsonArray("TimeList")) {
				JsonObject s = e.getAsJsonObject();
				b.append(s.get("BeginTime").getAsString()).append('-').append(s.get("EndTime").getAsString()).append('x')
						.append(s.get("LimitUserCount").getAsInt()).append(' ');
			}
		}
		// trim removes the trailing space, so a missing template gives an empty string.
		return b.toString().trim();
	}
}
