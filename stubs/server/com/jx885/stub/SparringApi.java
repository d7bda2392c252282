package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's sparring-order calls (Api_Common, /Appapi/Common/): the paid practice
 * orders students place with a coach, seeded as "sparring" (BeanOrderSparring keys: ID, Name, Phone,
 * Memo, CreateTime, Headpic, Status 0 = pending / 1 = accepted; plus jlid, the coach's ID).
 */
final class SparringApi {
	private static final String P = "/Appapi/Common/";

	SparringApi(Api api) {
		api.post(P + "Getplorderlist", this::getplorderlist);
		api.post(P + "postplorderstate", this::postplorderstate);
	}

	/** state (-1 = all, else Status), text (in Name or Phone), orderBy, pageNumber, pageSize. */
	Object getplorderlist(Call c) {
		int state = c.num("state", -1);
		String text = c.str("text").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : c.owned("sparring", "jlid")) {
			if (state >= 0 && o.get("Status").getAsInt() != state) continue;
			if (Store.contains(o, text, "Name", "Phone")) rows.add(o);
		}
		return Store.page(Store.sorted(rows, c.str("orderBy")), c);
	}

	/** id, state 1: the coach accepts one of their pending orders. */
	Object postplorderstate(Call c) {
		JsonObject o = c.find("sparring", "ID", c.str("id"), "jlid", "订单不存在");
		if (c.num("state", -1) != 1) throw fail(BAD, "订单状态有误");
		if (o.get("Status").getAsInt() != 0) throw fail(BAD, "该订单已受理");
		o.addProperty("Status", 1);
		return null;
	}
}
