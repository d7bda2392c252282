package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the backend's calls on students' comments and on the list of coaches (Api_Common,
 * /Appapi/Common/): comments are seeded as "comments" (BeanComment keys, jlid = the coach commented
 * on, Hfmemo = the coach's reply); a coach's position is map_wd (latitude) and map_jd (longitude).
 */
final class CommentsApi {
	/** Getcoachlist lists the coaches within this distance of the point. */
	static final double NEAR_METRES = 50000;
	private static final String P = "/Appapi/Common/";
	private final Store store;

	CommentsApi(Api api) {
		store = api.store;
		api.post(P + "Getmypllist", this::getmypllist);
		api.post(P + "postjlhfwebpj", this::postjlhfwebpj);
		api.post(P + "Getcoachlist", this::getcoachlist);
	}

	/** The comments on the session's coach: orderBy, pageNumber, pageSize. */
	Object getmypllist(Call c) {
		return Store.page(Store.sorted(c.owned("comments", "jlid"), c.str("orderBy")), c);
	}

	/** id (a comment's Pid), plnr: the coach's reply, which replaces an earlier one. */
	Object postjlhfwebpj(Call c) {
		JsonObject o = c.find("comments", "Pid", c.num("id", -1), "jlid", "评价不存在");
		if (c.str("plnr").trim().isEmpty()) throw fail(BAD, "回复内容不可为空");
		o.addProperty("Hfmemo", c.str("plnr"));
		return null;
	}

	/** Coaches near lat, lng, nearest first, whose name contains name: pageNumber, pageSize. */
	Object getcoachlist(Call c) {
		double lat, lng;
		try {
			lat = Double.parseDouble(c.str("lat"));
			lng = Double.parseDouble(c.str("lng"));
		} catch (NumberFormatException e) {
			throw fail(BAD, "位置信息有误");
		}
		String name = c.str("name").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : store.list("coaches")) {
			double d = distance(o, lat, lng);
			if (d <= NEAR_METRES && Store.contains(o, name, "Name")) rows.add(Store.publicCoach(o));
		}
		rows.sort(Comparator.comparingDouble(o -> distance(o, lat, lng)));
		return Store.page(rows, c);
	}

	/** Metres from the coach's position to the point (infinite for a coach without one). */
	private static double distance(JsonObject coach, double lat, double lng) {
		try {
			double la = Double.parseDouble(Store.text(coach.get("map_wd"))), ln = Double.parseDouble(Store.text(coach.get("map_jd")));
			double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(ln - lng);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(a)));
		} catch (NumberFormatException e) {
			return Double.POSITIVE_INFINITY;
		}
	}
}
