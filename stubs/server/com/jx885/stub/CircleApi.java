package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's coaches' circle (教练圈) calls (Api_Service, /jlapi/Service/): posts
 * ("circles": BeanCircle keys, PicPath a comma-separated list of OSS keys, likes the IDs of the
 * coaches who liked it) and their comments ("circle_replies": BeanCircleReply keys, Cid the post).
 * The poster's Name, Phone and headpic, dzflag (the session's coach liked it: "1"), dzcount and
 * Hfcount are filled in when a post is read. Province and city compare without their 省/市 suffix,
 * as the app sends them from the location fix ("福州") or from the area list ("福州市").
 */
final class CircleApi {
	private static final String P = "/jlapi/Service/";
	/** Activity_Discovery_Publish.MAX_NUM_PIC and the shortest text the app lets through. */
	static final int MAX_PICS = 9, MIN_TEXT = 8;
	private final Store store;

	CircleApi(Api api) {
		store = api.store;
		api.post(P + "GetCirclelist", this::getCirclelist);
		api.post(P + "GetMyCirclelist", this::getMyCirclelist);
		api.post(P + "PostCircle", this::postCircle);
		api.post(P + "DelCircle", this::delCircle);
		api.post(P + "DzCircle", this::dzCircle);
		api.post(P + "GetHfCircle", this::getHfCircle);
		api.post(P + "HfCircle", this::hfCircle);
		api.post(P + "DelHfCircle", this::delHfCircle);
	}

	/** Type ("-1" every type), Province and City (empty: nationwide), orderBy, pageNumber, pageSize. */
	Object getCirclelist(Call c) {
		String type = c.str("Type"), province = area(c.str("Province")), city = area(c.str("City"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : store.list("circles")) {
			if (!type.isEmpty() && !type.equals("-1") && !type.equals(Store.text(o.get("Type")))) continue;
			if (!province.isEmpty() && !province.equals(area(Store.text(o.get("Province"))))) continue;
			if (!city.isEmpty() && !city.equals(area(Store.text(o.get("City"))))) continue;
			rows.add(o);
		}
		return views(rows, c);
	}

	/** The session coach's own posts: orderBy, pageNumber, pageSize. */
	Object getMyCirclelist(Call c) {
		return views(c.owned("circles", "Coachid"), c);
	}

	/** Type 1–4, Content, Province, City, County, address, map_jd, map_wd, PicList (JSON text of [{"path":key}]). */
	Object postCircle(Call c) {
		int type = c.num("Type", 0);
		if (type < 1 || type > 4) throw fail(BAD, "请选择发布类型");
		if (c.str("Content").trim().length() < MIN_TEXT) throw fail(BAD, "内容太短了，至少" + MIN_TEXT + "个字");
		List<String> keys = new ArrayList<>();
		try {
			JsonElement list = c.str("PicList").trim().isEmpty() ? new JsonArray() : JsonParser.parseString(c.str("PicList"));
			for (JsonElement e : list.getAsJsonArray()) {
				String key = Store.text(e.getAsJsonObject().get("path"));
				if (key.isEmpty()) throw fail(BAD, "图片有误");
				keys.add(key);
			}
		} catch (IllegalStateException | JsonParseException e) {
			throw fail(BAD, "图片有误");
		}
		if (keys.size() > MAX_PICS) throw fail(BAD, "最多" + MAX_PICS + "张图片");
		JsonObject o = new JsonObject();
		o.addProperty("Createtime", Store.now());
		o.addProperty("Coachid", c.coachId());
		o.addProperty("Type", String.valueOf(type));
		for (String k : new String[] { "Content", "Province", "City", "County", "address", "map_jd", "map_wd" }) {
			o.addProperty(k, c.str(k));
		}
		o.addProperty("PicPath", String.join(",", keys));
		o.add("likes", new JsonArray());
		store.add("circles", o);
		return null;
	}

	/** ID: only the poster deletes a post; its comments go with it. */
	Object delCircle(Call c) {
		JsonObject o = circle(c);
		if (!c.owns(o, "Coachid")) throw fail(BAD, "只能删除自己发布的动态");
		store.list("circles").remove(o);
		store.list("circle_replies").removeAll(replies(o));
		return null;
	}

	/** ID: the session's coach likes the post, counted once; the post as the app reads it. */
	Object dzCircle(Call c) {
		JsonObject o = circle(c);
		if (!liked(o, c.coachId())) likes(o).add(c.coachId());
		return view(o, c);
	}

	/** ID: the post's comments, oldest first. */
	Object getHfCircle(Call c) {
		return Store.datas(Store.sorted(replies(circle(c)), "ID asc"));
	}

	/** ID (post), Fbid and Fbname (the commenter replied to, or ""), Hftext; the new comment. */
	Object hfCircle(Call c) {
		JsonObject o = circle(c);
		if (c.str("Hftext").trim().isEmpty()) throw fail(BAD, "留言内容不可为空");
		JsonObject r = new JsonObject();
		r.addProperty("CreateTime", Store.now());
		r.addProperty("Cid", Store.text(o.get("ID")));
		r.addProperty("Fbid", c.str("Fbid"));
		r.addProperty("Fbname", c.str("Fbid").isEmpty() ? "" : c.str("Fbname"));
		r.addProperty("Hfid", String.valueOf(c.coachId()));
		r.addProperty("Hfname", Store.text(c.coach().get("Name")));
		r.addProperty("Hfheadpic", Store.text(c.coach().get("headpic")));
		r.addProperty("Hftext", c.str("Hftext"));
		return store.add("circle_replies", r);
	}

	/** ID (comment): only its writer deletes it. */
	Object delHfCircle(Call c) {
		JsonObject r = store.find("circle_replies", "ID", c.str("ID"));
		if (r == null) throw fail(BAD, "该留言不存在");
		if (!c.owns(r, "Hfid")) throw fail(BAD, "只能删除自己的留言");
		store.list("circle_replies").remove(r);
		return null;
	}

	private JsonObject circle(Call c) {
		JsonObject o = store.find("circles", "ID", c.str("ID"));
		if (o == null) throw fail(BAD, "该动态不存在或已删除");
		return o;
	}

	private JsonObject views(List<JsonObject> rows, Call c) {
		JsonObject page = Store.page(Store.sorted(rows, c.str("orderBy")), c);
		JsonArray out = new JsonArray();
		for (JsonElement e : page.getAsJsonArray("datas")) out.add(view(e.getAsJsonObject(), c));
		page.add("datas", out);
		return page;
	}

	/** A post as the app reads it (BeanCircle): every value as text, with its poster and counts. */
	private JsonObject view(JsonObject o, Call c) {
		JsonObject v = new JsonObject();
		for (String k : o.keySet()) {
			if (!k.equals("likes")) v.addProperty(k, Store.text(o.get(k)));
		}
		JsonObject poster = store.find("coaches", "ID", Store.text(o.get("Coachid")));
		for (String k : new String[] { "Name", "Phone", "headpic" }) {
			v.addProperty(k, poster == null ? "" : Store.text(poster.get(k)));
		}
		v.addProperty("dzflag", liked(o, c.coachId()) ? "1" : "0");
		v.addProperty("dzcount", String.valueOf(likes(o).size()));
		v.addProperty("Hfcount", String.valueOf(replies(o).size()));
		return v;
	}

	/** The post's comments, in the store's order. */
	private List<JsonObject> replies(JsonObject post) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : store.list("circle_replies")) {
			if (Store.text(r.get("Cid")).equals(Store.text(post.get("ID")))) rows.add(r);
		}
		return rows;
	}

	private static JsonArray likes(JsonObject o) {
		if (!o.has("likes") || !o.get("likes").isJsonArray()) o.add("likes", new JsonArray());
		return o.getAsJsonArray("likes");
	}

	private static boolean liked(JsonObject o, int coachId) {
		for (JsonElement e : likes(o)) {
			if (Store.text(e).equals(String.valueOf(coachId))) return true;
		}
		return false;
	}

	/** A province or city name without its 省/市 suffix ("福建省" and "福建" are one province). */
	private static String area(String name) {
		name = name.trim();
		return name.length() > 2 && (name.endsWith("省") || name.endsWith("市")) ? name.substring(0, name.length() - 1) : name;
	}
}
