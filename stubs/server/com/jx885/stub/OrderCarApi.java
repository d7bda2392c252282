package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stands in for the backend's car booking calls on the coach's side (Api_OrderCar,
 * /jlapi/OrderCar/): the cars ("cars", BeanCarInfo keys), the published slots ("slots",
 * BeanReserveList/BeanTimeList keys plus CoachId; Status 1 open, 0 closed or replaced), the
 * templates ("templates": ID, CoachId, name, maxtime, isdefault, TimeList) and the latest booking
 * time (Api_Common's GetYcwhere and PostYcwhere; "ycwhere": ID, CoachId, maxtime in minutes).
 * A slot's CurReserveCount is the number of its bookings that hold a seat (status 1 or 4).
 */
final class OrderCarApi {
	static final String P = "/jlapi/OrderCar/";
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
	private static final Pattern TIME = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");
	/** Each TimeArea's range in minutes of the day: 1 morning, 2 afternoon, 3 evening. */
	private static final int[][] AREAS = { { 0, 720 }, { 720, 1080 }, { 1080, 1440 } };
	private final Store store;

	OrderCarApi(Api api) {
		store = api.store;
		api.get(P + "GetCarinfo", this::getCarinfo);
		api.post(P + "SetCarinfo", this::setCarinfo);
		api.post(P + "DelCarinfo", this::delCarinfo);
		api.post(P + "ReserveList", this::reserveList);
		api.post(P + "ReservePending", this::reserveList);
		api.post(P + "ReservePendingInfoByDate", this::reservePendingInfoByDate);
		api.post(P + "SetReserve", this::setReserve);
		api.post(P + "GetReserveTemplateById", this::getReserveTemplateById);
		api.post(P + "SetReserveTemplate", this::setReserveTemplate);
		api.post("/Appapi/Common/GetYcwhere", this::getYcwhere);
		api.post("/Appapi/Common/PostYcwhere", this::postYcwhere);
	}

	/** CoachId: the session coach's cars, oldest first. */
	Object getCarinfo(Call c) {
		if (c.has("CoachId") && c.num("CoachId", 0) != c.coachId()) throw fail(BAD, "无权查看该教练的车辆");
		return Store.datas(Store.sorted(c.owned("cars", "CoachId"), "ID"));
	}

	/**
	 * CarId (-1 = a new car), Name, Memo, Subjects (2 or 3); a new car also takes Numberplate,
	 * NumberChassis and IsSupportOrder (1/0), which stay as they are afterwards.
	 */
	Object setCarinfo(Call c) {
		int id = c.num("CarId", 0);
		JsonObject car = id == -1 ? new JsonObject() : car(c, id);
		String name = c.str("Name").trim(), subjects = c.str("Subjects").trim();
		if (name.isEmpty()) throw fail(BAD, "车辆名称不可为空");
		if (!subjects.equals("2") && !subjects.equals("3")) throw fail(BAD, "请选择科目二或科目三");
		if (id == -1) {
			String plate = c.str("Numberplate").trim();
			for (JsonObject other : store.list("cars")) {
				if (!plate.isEmpty() && c.owns(other, "CoachId") && plate.equalsIgnoreCase(Store.text(other.get("Numberplate")))) {
					throw fail(BAD, "该车牌号的车辆已添加");
				}
			}
			car.addProperty("CoachId", c.coachId());
			car.addProperty("Numberplate", plate);
			car.addProperty("NumberChassis", c.str("NumberChassis").trim());
			car.addProperty("IsSupportOrder", c.num("IsSupportOrder", 1) == 0 ? 0 : 1);
			car.addProperty("Createtime", Store.now());
			store.add("cars", car);
		}
		car.addProperty("Name", name);
		car.addProperty("Memo", c.str("Memo").trim());
		car.addProperty("Subjects", subjects);
		return null;
	}

	/** CarId: removes a car that no student has a seat in from today on. */
	Object delCarinfo(Call c) {
		JsonObject car = car(c, c.num("CarId", 0));
		for (JsonObject s : days(car, LocalDate.now().toString(), "9999-12-31")) {
			if (!seats(store, s).isEmpty()) throw fail(BAD, "该车辆还有学员预约，不可删除");
		}
		store.list("cars").remove(car);
		return null;
	}

	/** Begindate, Enddate, Carid (ReserveList and ReservePending): the car's open slots, with CurReserveCount. */
	Object reserveList(Call c) {
		return counted(days(car(c, c.num("Carid", 0)), c.str("Begindate"), c.str("Enddate")));
	}

	/** begindate, enddate, CarId: the same slots, read as BeanTimeList by the editor. */
	Object reservePendingInfoByDate(Call c) {
		return counted(days(car(c, c.num("CarId", 0)), c.str("begindate"), c.str("enddate")));
	}

	/**
	 * ReserveDate, CarId, TimeList (BeanTimeList[]): the day's slots replaced by the list, an empty
	 * list closes the day. A past day, or a day a student has a seat in, cannot be changed.
	 */
	Object setReserve(Call c) {
		JsonObject car = car(c, c.num("CarId", 0));
		String date = c.str("ReserveDate");
		if (!DATE.matcher(date).matches()) throw fail(BAD, "日期有误");
		if (date.compareTo(LocalDate.now().toString()) < 0) throw fail(BAD, "不能修改已过去的日期");
		List<JsonObject> times = times(c);
		List<JsonObject> old = days(car, date, date);
		for (JsonObject s : old) {
			if (!seats(store, s).isEmpty()) throw fail(BAD, "该日已有学员预约，不可修改");
		}
		for (JsonObject s : old) s.addProperty("Status", 0);
		for (JsonObject t : times) {
			t.addProperty("Pid", 0);
			t.addProperty("CoachId", c.coachId());
			t.addProperty("CarId", car.get("ID").getAsInt());
			t.addProperty("ReserveDate", date);
			t.addProperty("Status", 1);
			t.addProperty("Createtime", Store.now());
			store.add("slots", t);
		}
		return null;
	}

	/** id (-1 = the coach's default template): its slots, none while the coach has no template. */
	Object getReserveTemplateById(Call c) {
		JsonObject t = template(c, c.num("id", -1));
		List<JsonObject> rows = new ArrayList<>();
		if (t != null) {
			for (JsonElement e : t.getAsJsonArray("TimeList")) rows.add(e.getAsJsonObject());
		}
		return Store.datas(rows);
	}

	/** id (-1 = the default template, made on first use), name, maxtime, isdefault, TimeList. */
	Object setReserveTemplate(Call c) {
		List<JsonObject> times = times(c);
		if (times.isEmpty()) throw fail(BAD, "请先设置时间段");
		JsonObject t = template(c, c.num("id", -1));
		if (t == null) {
			t = new JsonObject();
			t.addProperty("CoachId", c.coachId());
			t.addProperty("isdefault", "1");
			store.add("templates", t);
		}
		if (c.str("isdefault").equals("1")) {
			for (JsonObject other : c.owned("templates", "CoachId")) {
				other.addProperty("isdefault", other == t ? "1" : "0");
			}
		}
		t.addProperty("name", c.str("name"));
		t.addProperty("maxtime", c.num("maxtime", 0));
		t.addProperty("Createtime", Store.now());
		JsonArray list = new JsonArray();
		for (JsonObject time : times) {
			time.addProperty("ID", list.size() + 1);
			time.addProperty("Pid", t.get("ID").getAsInt());
			time.addProperty("CoachId", c.coachId());
			list.add(time);
		}
		t.add("TimeList", list);
		return null;
	}

	/** ID ("-1"): the coach's latest booking time, none while it is not set. */
	Object getYcwhere(Call c) {
		return Store.datas(c.owned("ycwhere", "CoachId"));
	}

	/** ID (-1 = not set yet), maxtime (minutes): the coach's latest booking time, returned. */
	Object postYcwhere(Call c) {
		int maxtime = c.num("maxtime", 0), id = c.num("ID", -1);
		if (maxtime <= 0 || maxtime > 24 * 60) throw fail(BAD, "时长有误");
		JsonObject y = null;
		for (JsonObject o : c.owned("ycwhere", "CoachId")) y = o;
		if (id != -1 && (y == null || y.get("ID").getAsInt() != id)) throw fail(BAD, "设置不存在");
		if (y == null) {
			y = new JsonObject();
			y.addProperty("CoachId", c.coachId());
			store.add("ycwhere", y);
		}
		y.addProperty("maxtime", maxtime);
		return y;
	}

	/** TimeList checked as the app's editor does: known area, times within it, in order, no overlap, a seat or more. */
	private static List<JsonObject> times(Call c) {
		List<JsonObject> out = new ArrayList<>();
		JsonElement list = c.in.get("TimeList");
		if (list == null || !list.isJsonArray()) return out;
		for (JsonElement e : list.getAsJsonArray()) {
			JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			int area = (int) number(in, "TimeArea");
			String begin = Store.text(in.get("BeginTime")), end = Store.text(in.get("EndTime"));
			if (area < 1 || area > 3 || !TIME.matcher(begin).matches() || !TIME.matcher(end).matches()) {
				throw fail(BAD, "时间段有误");
			}
			if (minutes(end, true) <= minutes(begin, false)) throw fail(BAD, "结束时间应大于开始时间");
			if (minutes(begin, false) < AREAS[area - 1][0] || minutes(end, true) > AREAS[area - 1][1]) {
				throw fail(BAD, begin + " - " + end + " 不在" + new String[] { "上午", "下午", "晚上" }[area - 1] + "的时间范围内");
			}
			if (number(in, "LimitUserCount") < 1) throw fail(BAD, "每个时间段至少可约1人");
			if (number(in, "PayMoney") < 0) throw fail(BAD, "费用有误");
			JsonObject t = new JsonObject();
			t.addProperty("TimeArea", area);
			t.addProperty("BeginTime", begin);
			t.addProperty("EndTime", end);
			t.addProperty("LimitUserCount", (int) number(in, "LimitUserCount"));
			t.addProperty("PayMoney", number(in, "PayMoney"));
			out.add(t);
		}
		out.sort(Comparator.comparingInt(t -> minutes(Store.text(t.get("BeginTime")), false)));
		for (int i = 1; i < out.size(); i++) {
			if (minutes(Store.text(out.get(i).get("BeginTime")), false) < minutes(Store.text(out.get(i - 1).get("EndTime")), true)) {
				throw fail(BAD, "时间段有重叠");
			}
		}
		return out;
	}

	private static double number(JsonObject o, String key) {
		try {
			return Double.parseDouble(Store.text(o.get(key)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "HH:mm" as minutes of the day; an end of "00:00" is midnight at the day's close. */
	static int minutes(String time, boolean isEnd) {
		int m = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
		return isEnd && m == 0 ? 24 * 60 : m;
	}

	/** When a booked time (ReserveDate, EndTime) is over. */
	static LocalDateTime end(JsonObject o) {
		return LocalDate.parse(Store.text(o.get("ReserveDate"))).atStartOfDay()
				.plusMinutes(minutes(Store.text(o.get("EndTime")), true));
	}

	/** Whether a booking holds a seat in its slot (status 1 booked, 4 absent). */
	static boolean seated(JsonObject booking) {
		int st = booking.get("Status").getAsInt();
		return st == 1 || st == 4;
	}

	/** The bookings that hold a seat in the slot. */
	static List<JsonObject> seats(Store store, JsonObject slot) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : store.list("bookings")) {
			if (b.get("ReserveId").getAsInt() == slot.get("ID").getAsInt() && seated(b)) out.add(b);
		}
		return out;
	}

	private static JsonObject car(Call c, int id) {
		return c.find("cars", "ID", id, "CoachId", "车辆不存在");
	}

	/** The car's open slots from one day to another (yyyy-MM-dd, both included), by day and time. */
	private List<JsonObject> days(JsonObject car, String from, String to) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : store.list("slots")) {
			String d = Store.text(s.get("ReserveDate"));
			if (s.get("CarId").getAsInt() == car.get("ID").getAsInt() && s.get("Status").getAsInt() == 1
					&& d.compareTo(from) >= 0 && d.compareTo(to) <= 0) out.add(s);
		}
		out.sort(Comparator.comparing((JsonObject s) -> Store.text(s.get("ReserveDate")))
				.thenComparing(s -> Store.text(s.get("BeginTime"))));
		return out;
	}

	private JsonObject counted(List<JsonObject> slots) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject s : slots) {
			JsonObject o = s.deepCopy();
			o.addProperty("CurReserveCount", seats(store, s).size());
			rows.add(o);
		}
		return Store.datas(rows);
	}

	/** A template of the coach by ID; -1 is the default one (null while there is none). */
	private JsonObject template(Call c, int id) {
		for (JsonObject t : c.owned("templates", "CoachId")) {
			if (id == -1 ? Store.text(t.get("isdefault")).equals("1") : t.get("ID").getAsInt() == id) return t;
		}
		if (id != -1) throw fail(BAD, "模板不存在");
		return null;
	}
}
