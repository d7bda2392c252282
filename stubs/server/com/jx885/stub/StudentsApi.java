package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's student calls (Api_Common, /Appapi/Common/): the fans who follow a
 * coach, seeded as "fans" (BeanFans keys; jlid = the coach's ID, PID = the record id, state 0 =
 * pending, 1 = certified, 2 = rejected, 3 = graduated), and the coach's verdict on them.
 */
final class StudentsApi {
	private static final String P = "/Appapi/Common/";

	StudentsApi(Api api) {
		api.post(P + "Getfanslist", this::getfanslist);
		api.post(P + "SetFansAuth", this::setFansAuth);
	}

	/**
	 * state (0–3, or -1 for the certified and the graduated together), searchField (part of the
	 * name or the phone), orderBy, pageNumber, pageSize: a page of the session coach's fans.
	 */
	Object getfanslist(Call c) {
		int state = c.num("state", 1);
		if (state < -1 || state > 3) throw fail(BAD, "学员状态有误");
		String text = c.str("searchField").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject f : c.owned("fans", "jlid")) {
			int s = f.get("state").getAsInt();
			if (state == -1 ? s != 1 && s != 3 : s != state) continue;
			if (Store.contains(f, text, "nickname", "Mobile")) rows.add(f);
		}
		return Store.page(Store.sorted(rows, c.str("orderBy")), c);
	}

	/** pid, state, reason: a pending fan accepted (1) or rejected (2), a certified one graduated (3). */
	Object setFansAuth(Call c) {
		JsonObject f = c.find("fans", "PID", c.str("pid").trim(), "jlid", "学员不存在");
		int from = f.get("state").getAsInt(), to = c.num("state", -1);
		boolean allowed = from == 0 ? to == 1 || to == 2 : from == 1 && to == 3;
		if (!allowed) throw fail(BAD, from == to ? "学员已是该状态" : "该学员当前状态不可进行此操作");
		f.addProperty("state", to);
		return null;
	}
}
