package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;
import static com.jx885.stub.OrderCarApi.P;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the backend's calls on students' bookings of the published slots (Api_OrderCar,
 * /jlapi/OrderCar/), seeded as "bookings": BeanReserveUser keys plus ReserveId (slots.ID), UserId
 * (fans.uid), CarId and ReserveDate; Status 1 booked or restored, 2 deleted by the coach, 3
 * cancelled by the student, 4 absent. Name, Phone and Avatar are the student's fans record.
 */
final class ReserveApi {
	private final Store store;

	ReserveApi(Api api) {
		store = api.store;
		api.post(P + "ReserveuserList", this::reserveuserList);
		api.post(P + "ReservedataList", this::reservedataList);
		api.post(P + "SetReserveStatus", this::setReserveStatus);
		api.post(P + "GetUserReserveDetail", this::getUserReserveDetail);
	}

	/** ReserveId (a slot's ID): the students holding a seat in it. */
	Object reserveuserList(Call c) {
		JsonObject slot = c.find("slots", "ID", c.num("ReserveId", 0), "CoachId", "该时间段不存在");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : OrderCarApi.seats(store, slot)) rows.add(user(b, slot));
		return Store.datas(rows);
	}

	/** CarId ("" = every car), ReserveDate: the students holding a seat that day, by time. */
	Object reservedataList(Call c) {
		int car = c.num("CarId", 0);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : store.list("bookings")) {
			JsonObject slot = slot(b, c);
			if (slot == null || !OrderCarApi.seated(b)) continue;
			if (Store.text(b.get("ReserveDate")).equals(c.str("ReserveDate")) && (car <= 0 || b.get("CarId").getAsInt() == car)) {
				rows.add(user(b, slot));
			}
		}
		rows.sort(Comparator.comparing((JsonObject u) -> Store.text(u.get("BeginTime"))).thenComparingInt(u -> u.get("ID").getAsInt()));
		return Store.datas(rows);
	}

	/**
	 * ReserveId (a booking's ID), Status: 2 deletes a booking before its time is over, 4 marks the
	 * student absent once it is, 1 takes the mark back.
	 */
	Object setReserveStatus(Call c) {
		JsonObject b = store.find("bookings", "ID", c.num("ReserveId", 0));
		if (b == null || slot(b, c) == null) throw fail(BAD, "预约不存在");
		int from = b.get("Status").getAsInt(), to = c.num("Status", 0);
		boolean over = !LocalDateTime.now().isBefore(OrderCarApi.end(b));
		if (to != 1 && to != 2 && to != 4) throw fail(BAD, "预约状态有误");
		if (from == 2 || from == 3) throw fail(BAD, from == 2 ? "该预约已删除" : "学员已取消该预约");
		if (to == 2 && over) throw fail(BAD, "该时段已结束，不可删除预约");
		if (to == 4 && !over) throw fail(BAD, "该时段尚未结束，不可标记缺席");
		if (to == 4 && from == 4) throw fail(BAD, "该学员已标记缺席");
		if (to == 1 && from != 4) throw fail(BAD, "该学员没有缺席标记");
		b.addProperty("Status", to);
		return null;
	}

	/** UserId, Begindate, Enddate: a student's bookings of the coach's slots, latest day first. */
	Object getUserReserveDetail(Call c) {
		int uid = c.num("UserId", 0);
		if (fan(c.coachId(), uid) == null) throw fail(BAD, "学员不存在");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : store.list("bookings")) {
			JsonObject slot = slot(b, c);
			String d = Store.text(b.get("ReserveDate"));
			if (slot == null || b.get("UserId").getAsInt() != uid
					|| d.compareTo(c.str("Begindate")) < 0 || d.compareTo(c.str("Enddate")) > 0) continue;
			JsonObject o = new JsonObject();
			for (String k : new String[] { "ReserveDate", "BeginTime", "EndTime", "PayMoney", "Status" }) o.add(k, b.get(k));
			o.add("LimitUserCount", slot.get("LimitUserCount"));
			rows.add(o);
		}
		rows.sort(Comparator.comparing((JsonObject o) -> Store.text(o.get("ReserveDate"))).reversed()
				.thenComparing(o -> Store.text(o.get("BeginTime"))));
		return Store.datas(rows);
	}

	/** The booking's slot when it is one of the session coach's, else null. */
	private JsonObject slot(JsonObject booking, Call c) {
		JsonObject slot = store.find("slots", "ID", booking.get("ReserveId").getAsInt());
		return slot != null && c.owns(slot, "CoachId") ? slot : null;
	}

	private JsonObject fan(int coachId, int uid) {
		for (JsonObject f : store.list("fans")) {
			if (f.get("jlid").getAsInt() == coachId && f.get("uid").getAsInt() == uid) return f;
		}
		return null;
	}

	/** A booking as BeanReserveUser, with the student's name, phone and picture. */
	private JsonObject user(JsonObject b, JsonObject slot) {
		JsonObject o = b.deepCopy();
		JsonObject f = fan(slot.get("CoachId").getAsInt(), b.get("UserId").getAsInt());
		if (f != null) {
			o.add("Name", f.get("nickname"));
			o.add("Phone", f.get("Mobile"));
			o.add("Avatar", f.get("Headimgurl"));
		}
		return o;
	}
}
