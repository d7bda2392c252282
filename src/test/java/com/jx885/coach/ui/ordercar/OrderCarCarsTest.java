/*
 * Tests the booking home screen and the car screens against the server store. The home tiles open
 * their screens, but lead to the login screen first when the coach is logged out. One add screen
 * handles adding, editing and deleting a car, and it returns type 1, 2 or 3 to say which happened.
 * When the server refuses a change, the stored cars stay as they were. Cars 1 to 3 are seeded, 4
 * is the next one added, and car 3 belongs to another coach.
 */
package com.jx885.coach.ui.ordercar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.jx885.coach.R;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.ui.user.Activity_Students2;

import org.junit.Test;

/** The booking home's tiles, and the coach's cars listed, added, edited and deleted. */
public class OrderCarCarsTest extends OrderCarTest {

	@Test
	public void theHomeTilesOpenTheirScreensTheHelpAndAskForALogin() {
		Activity_OrderCar home = start(Activity_OrderCar.class, new Intent(app, Activity_OrderCar.class));
		home.findViewById(R.id.main_query_layout).performClick();
		// While logged out, the query tile opens the login screen instead.
		started(Activity_Login.class);

		login();
		home.findViewById(R.id.main_query_layout).performClick();
		started(Activity_OrderCar_Query.class);
		home.findViewById(R.id.main_carinfo_layout).performClick();
		started(Activity_OrderCar_Release.class);
		home.findViewById(R.id.main_student_layout).performClick();
		started(Activity_Students2.class);
		home.findViewById(R.id.actionbar_help).performClick();
		// The help dialog is found by looking for a view it contains.
		assertNotNull(dialogWith(R.id.ordercar_help_4_sharetips));
	}

	@Test
	public void aCarIsAddedWithItsPlateEditedAndDeleted() {
		login();
		Activity_OrderCar_CarInfo list = start(Activity_OrderCar_CarInfo.class, new Intent(app, Activity_OrderCar_CarInfo.class));
		ListView rows = list(list, 2);
		list.findViewById(R.id.bottombar_btn_addcar).performClick();
		Activity_OrderCar_CarInfo_Add add = start(Activity_OrderCar_CarInfo_Add.class, started(Activity_OrderCar_CarInfo_Add.class));

		// The name and the memo are required; nothing reaches the server without them.
		add.findViewById(R.id.carinfo_add_fixed).performClick();
		type(add, R.id.carinfo_add_name, "富康练车");
		add.findViewById(R.id.carinfo_add_fixed).performClick();
		// The store still holds three cars, because neither the empty form nor a name without a
		// memo was sent.
		assertEquals(3, server.store.list("cars").size());

		type(add, R.id.carinfo_add_info, "夜间也可约");
		type(add, R.id.carinfo_add_numberplate, "苏A55555");
		type(add, R.id.carinfo_add_numberchassis, "LFV0000000000001");
		((RadioButton) add.findViewById(R.id.carinfo_add_type_km3)).setChecked(true);
		((CheckBox) add.findViewById(R.id.carinfo_add_reserve)).setChecked(false);
		add.findViewById(R.id.carinfo_add_fixed).performClick();
		waitUntil(add::isFinishing);
		// Type 1 tells the caller that a car was added.
		assertEquals(1, result(add).getIntExtra("type", 0));
		JsonObject car = record("cars", 4);
		// Subjects 3 comes from the km3 radio button, IsSupportOrder 0 from the unchecked box, and
		// CoachId 1 from the logged-in coach.
		assertEquals("富康练车|夜间也可约|苏A55555|LFV0000000000001|3|0|1", car.get("Name").getAsString() + "|" + car.get("Memo").getAsString()
				+ "|" + car.get("Numberplate").getAsString() + "|" + car.get("NumberChassis").getAsString() + "|"
				+ car.get("Subjects").getAsString() + "|" + car.get("IsSupportOrder") + "|" + car.get("CoachId"));

		// Back on the list the new car is there (the add screen dropped the cached list).
		list.onResume();
		// The new car appears as a third row only after the list reloads.
		waitUntil(() -> rows(rows) == 3);

		// Read mode opens a stored car for editing, with its plate field disabled.
		Activity_OrderCar_CarInfo_Add edit = start(Activity_OrderCar_CarInfo_Add.class, readMode(4));
		assertFalse(edit.findViewById(R.id.carinfo_add_numberplate).isEnabled());
		type(edit, R.id.carinfo_add_name, "富康");
		// An emptied memo is accepted when editing, although it is required when adding.
		type(edit, R.id.carinfo_add_info, "");
		((RadioButton) edit.findViewById(R.id.carinfo_add_type_km2)).setChecked(true);
		edit.findViewById(R.id.carinfo_add_fixed).performClick();
		waitUntil(edit::isFinishing);
		// Type 2 means the car was edited, and the plate is kept unchanged.
		assertEquals(2, result(edit).getIntExtra("type", 0));
		assertEquals("富康||2|苏A55555", record("cars", 4).get("Name").getAsString() + "|" + record("cars", 4).get("Memo").getAsString()
				+ "|" + record("cars", 4).get("Subjects").getAsString() + "|" + record("cars", 4).get("Numberplate").getAsString());

		Activity_OrderCar_CarInfo_Add del = start(Activity_OrderCar_CarInfo_Add.class, readMode(4));
		del.findViewById(R.id.carinfo_add_del).performClick();
		confirm();
		waitUntil(del::isFinishing);
		// Type 3 means the car was deleted, and the record is gone from the store.
		assertEquals(3, result(del).getIntExtra("type", 0));
		assertNull(record("cars", 4));
	}

	@Test
	public void theServerRefusesADuplicatePlateAnotherCoachsCarAndDeletingABookedCar() {
		login();
		Activity_OrderCar_CarInfo_Add add = start(Activity_OrderCar_CarInfo_Add.class, new Intent(app, Activity_OrderCar_CarInfo_Add.class));
		type(add, R.id.carinfo_add_name, "新车");
		type(add, R.id.carinfo_add_info, "备注");
		type(add, R.id.carinfo_add_numberplate, "苏A12345");
		add.findViewById(R.id.carinfo_add_fixed).performClick();
		waitUntil(() -> toastText() != null);
		// The plate already belongs to a stored car, so the server refuses it and the form stays
		// open.
		assertEquals("该车牌号的车辆已添加", toastText());
		assertFalse(add.isFinishing());

		Activity_OrderCar_CarInfo_Add del = start(Activity_OrderCar_CarInfo_Add.class, readMode(1));
		// Car 1 still has bookings, so the server refuses to delete it.
		del.findViewById(R.id.carinfo_add_del).performClick();
		confirm();
		waitUntil(() -> "该车辆还有学员预约，不可删除".equals(toastText()));
		assertNotNull(record("cars", 1));

		// Car 3 belongs to another coach. The server answers as if the car did not exist, and its
		// name stays unchanged.
		Intent other = new Intent(app, Activity_OrderCar_CarInfo_Add.class).putExtra("isReadMode", true).putExtra("data", car(3));
		Activity_OrderCar_CarInfo_Add foreign = start(Activity_OrderCar_CarInfo_Add.class, other);
		type(foreign, R.id.carinfo_add_name, "我的车");
		foreign.findViewById(R.id.carinfo_add_fixed).performClick();
		waitUntil(() -> "车辆不存在".equals(toastText()));
		assertEquals("顺通一号", record("cars", 3).get("Name").getAsString());
		assertFalse(foreign.isFinishing());
	}

	private Intent readMode(int carId) {
		return new Intent(app, Activity_OrderCar_CarInfo_Add.class).putExtra("isReadMode", true).putExtra("data", car(carId));
	}
}
