package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the backend's coach-profile calls (Api_Common, /Appapi/Common/): the pictures of
 * the album ("xc") and of the licences ("zj") as "pics" (BeanCoachPic keys, PicPath the OSS key the
 * app uploaded), the licence data, the training addresses ("addresses", BeanAddress keys), the
 * classes ("classes", BeanClass keys plus coachid) and the school lists ("schools": pid, name).
 * Each coach sees and changes only its own records.
 */
final class ProfileApi {
	private static final String P = "/Appapi/Common/";
	/** Pictures a coach may keep per type: the album (Fragment_UserInfo_Album.MAX_NUM_PIC) and the licences (ViewImageAdd). */
	static final int MAX_XC = 12, MAX_ZJ = 3;
	private final Store store;

	ProfileApi(Api api) {
		store = api.store;
		api.post(P + "Getjlpic", this::getjlpic);
		api.post(P + "Postjlpic", this::postjlpic);
		api.post(P + "Deljlpic", this::deljlpic);
		api.post(P + "Postpaperwork", this::postpaperwork);
		api.post(P + "Getxcaddress", this::getxcaddress);
		api.post(P + "Postxcaddress", this::postxcaddress);
		api.post(P + "Delxcaddress", this::delxcaddress);
		api.post(P + "GetClasstype", this::getClasstype);
		api.post(P + "PostClasstype", this::postClasstype);
		api.post(P + "DelClasstype", this::delClasstype);
		api.postNoToken(P + "GetSchoollist", this::getSchoollist);
		api.post(P + "GetjlSchoollist", this::getjlSchoollist);
	}

	/** ptype "xc" or "zj": the coach's pictures of that type, oldest first. */
	Object getjlpic(Call c) {
		return Store.datas(pics(c, type(c.str("ptype"))));
	}

	/** PicList [{ptype, PicName, FilePic (OSS key), PicContent}]: each kept as a picture of the coach. */
	Object postjlpic(Call c) {
		JsonElement list = c.in.get("PicList");
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw fail(BAD, "请选择要上传的图片");
		List<JsonObject> add = new ArrayList<>();
		for (JsonElement e : list.getAsJsonArray()) {
			JsonObject p = e.getAsJsonObject();
			String key = Store.text(p.get("FilePic")).trim();
			if (key.isEmpty()) throw fail(BAD, "图片路径不可为空");
			JsonObject o = new JsonObject();
			o.addProperty("CoachId", c.coachId());
			o.addProperty("PicType", type(Store.text(p.get("ptype"))));
			o.addProperty("PicName", Store.text(p.get("PicName")));
			o.addProperty("PicPath", key);
			o.addProperty("PicContent", Store.text(p.get("PicContent")));
			add.add(o);
		}
		for (String type : new String[] { "xc", "zj" }) {
			int n = pics(c, type).size(), max = type.equals("xc") ? MAX_XC : MAX_ZJ;
			for (JsonObject o : add) if (type.equals(Store.text(o.get("PicType")))) n++;
			if (n > max) throw fail(BAD, (type.equals("xc") ? "相册最多" : "证件照最多") + max + "张");
		}
		for (JsonObject o : add) {
			o.addProperty("PicDatetime", Store.now());
			o.addProperty("GUID", UUID.randomUUID().toString());
			store.add("pics", o);
		}
		return null;
	}

	/** GUID: removes one of the coach's pictures. */
	Object deljlpic(Call c) {
		store.list("pics").remove(c.find("pics", "GUID", c.str("GUID"), "CoachId", "图片不存在或已删除"));
		return null;
	}

	/** jiachedate, jiaoxuedate (yyyy-MM-dd, or empty), zjnumber: the licence data, with the ages from the dates. */
	Object postpaperwork(Call c) {
		JsonObject coach = c.coach();
		String number = c.str("zjnumber").trim();
		if (!number.matches("[0-9A-Za-z]{0,30}")) throw fail(BAD, "证件号码有误");
		String jiache = date(c.str("jiachedate")), jiaoxue = date(c.str("jiaoxuedate"));
		coach.addProperty("zjnumber", number);
		coach.addProperty("jiachedate", jiache);
		coach.addProperty("jiaoxuedate", jiaoxue);
		coach.addProperty("jiacheage", years(jiache));
		coach.addProperty("jiaoxueage", years(jiaoxue));
		return Store.publicCoach(coach);
	}

	/** ID "-1" all, else that one: the coach's training addresses. */
	Object getxcaddress(Call c) {
		return Store.datas(filter(c.owned("addresses", "coachid"), c.num("ID", -1)));
	}

	/** ID (-1 new), addtext, map_jd, map_wd: adds or changes an address; the record back. */
	Object postxcaddress(Call c) {
		String text = c.str("addtext").trim();
		if (text.isEmpty()) throw fail(BAD, "地址不可为空");
		double jd = coordinate(c, "map_jd", 180), wd = coordinate(c, "map_wd", 90);
		JsonObject o = record("addresses", c, "地址不存在");
		o.addProperty("addtext", text);
		o.addProperty("map_jd", String.valueOf(jd));
		o.addProperty("map_wd", String.valueOf(wd));
		return o;
	}

	Object delxcaddress(Call c) {
		store.list("addresses").remove(c.find("addresses", "ID", c.num("ID", 0), "coachid", "地址不存在"));
		return null;
	}

	/** ID "-1" all, else that one: the coach's classes. */
	Object getClasstype(Call c) {
		return Store.datas(filter(c.owned("classes", "coachid"), c.num("ID", -1)));
	}

	/** ID (-1 new), name, price, memo: adds or changes a class; the record back. */
	Object postClasstype(Call c) {
		String name = c.str("name").trim();
		if (name.isEmpty()) throw fail(BAD, "班型不可为空");
		int price = c.num("price", -1);
		if (price < 0) throw fail(BAD, "费用有误");
		JsonObject o = record("classes", c, "班型不存在");
		o.addProperty("name", name);
		o.addProperty("price", price);
		o.addProperty("memo", c.str("memo").trim());
		return o;
	}

	Object delClasstype(Call c) {
		store.list("classes").remove(c.find("classes", "ID", c.num("ID", 0), "coachid", "班型不存在"));
		return null;
	}

	/** name (empty: all): the schools whose name holds it. */
	Object getSchoollist(Call c) {
		String name = c.str("name").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : store.list("schools")) {
			if (Store.contains(o, name, "name")) rows.add(o);
		}
		return Store.datas(rows);
	}

	/** name: the schools a coach who gives that school name may be at (either name holds the other). */
	Object getjlSchoollist(Call c) {
		String name = c.str("name").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject s : store.list("schools")) {
			String school = Store.text(s.get("name"));
			if (name.isEmpty() || !(school.contains(name) || name.contains(school))) continue;
			JsonObject o = new JsonObject();
			o.addProperty("Schoolid", s.get("pid").getAsInt());
			o.addProperty("Message", school);
			rows.add(o);
		}
		return Store.datas(rows);
	}

	/** The coach's pictures of a type, oldest first. */
	private static List<JsonObject> pics(Call c, String type) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : c.owned("pics", "CoachId")) {
			if (type.equals(Store.text(o.get("PicType")))) rows.add(o);
		}
		return rows;
	}

	private static List<JsonObject> filter(List<JsonObject> rows, int id) {
		if (id == -1) return rows;
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : rows) if (o.get("ID").getAsInt() == id) out.add(o);
		return out;
	}

	/** ID -1: a new record of the coach (kept); else the coach's record with that ID. */
	private JsonObject record(String kind, Call c, String missing) {
		int id = c.num("ID", -1);
		if (id != -1) return c.find(kind, "ID", id, "coachid", missing);
		JsonObject o = new JsonObject();
		o.addProperty("coachid", c.coachId());
		o.addProperty("createtime", Store.now());
		return store.add(kind, o);
	}

	private static String type(String type) {
		if (!type.equals("xc") && !type.equals("zj")) throw fail(BAD, "图片类型有误");
		return type;
	}

	private static double coordinate(Call c, String key, double limit) {
		try {
			double v = Double.parseDouble(c.str(key));
			if (Math.abs(v) <= limit) return v;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw fail(BAD, "坐标有误");
	}

	/** A past day as yyyy-MM-dd, or "" for none. */
	private String date(String s) {
		s = s.trim();
		if (s.isEmpty()) return "";
		try {
			if (!LocalDate.parse(s).isAfter(store.today)) return s;
		} catch (DateTimeParseException e) {
			// refused below
		}
		throw fail(BAD, "日期有误：" + s);
	}

	private double years(String date) {
		return date.isEmpty() ? 0 : Period.between(LocalDate.parse(date), store.today).getYears();
	}
}
