package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's marketing calls: the enrolment orders students place through the
 * coach's card (Api_Common, /Appapi/Common/; "orders", BeanOrder keys: Pid, name, Mobile,
 * Headimgurl, CreateTime, PayMoney, jlstate "0" pending / "1" confirmed / "2" cancelled, tjname,
 * openid; plus jlid, the coach's ID) and the car-loan leads the coach passes on (Api_Service,
 * /jlapi/Service/; "loans", BeanLoans keys, coachid the coach's ID, status "0" submitted … "4" settled).
 */
final class MarketingApi {
	private static final String P = "/Appapi/Common/", S = "/jlapi/Service/";
	private final Store store;

	MarketingApi(Api api) {
		store = api.store;
		api.post(P + "Getjlorderlist", this::getjlorderlist);
		api.post(P + "postorderstate", this::postorderstate);
		api.post(S + "GetCarloanlist", this::getCarloanlist);
		api.post(S + "PostCarloan", this::postCarloan);
	}

	/** state (jlstate), orderBy, pageNumber, pageSize. */
	Object getjlorderlist(Call c) {
		String state = c.str("state");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : c.owned("orders", "jlid")) {
			if (state.equals(Store.text(o.get("jlstate")))) rows.add(o);
		}
		return Store.page(Store.sorted(rows, c.str("orderBy")), c);
	}

	/** id (Pid), state 1 (confirm) or 2 (cancel): the coach handles one of their pending orders. */
	Object postorderstate(Call c) {
		JsonObject o = c.find("orders", "Pid", c.str("id"), "jlid", "订单不存在");
		int state = c.num("state", -1);
		if (state != 1 && state != 2) throw fail(BAD, "订单状态有误");
		if (!"0".equals(Store.text(o.get("jlstate")))) throw fail(BAD, "该订单已处理");
		o.addProperty("jlstate", String.valueOf(state));
		return null;
	}

	/** state (-1 = all, else status), text (in name or tel), orderBy, pageNumber, pageSize. */
	Object getCarloanlist(Call c) {
		int state = c.num("state", -1);
		String text = c.str("text").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : c.owned("loans", "coachid")) {
			if (state >= 0 && !String.valueOf(state).equals(Store.text(o.get("status")))) continue;
			if (Store.contains(o, text, "name", "tel")) rows.add(o);
		}
		return Store.page(Store.sorted(rows, c.str("orderBy")), c);
	}

	/** ID (-1 = new), name, tel, memo: a new lead, submitted (status "0"). */
	Object postCarloan(Call c) {
		String name = c.str("name").trim(), tel = c.str("tel").trim();
		if (name.isEmpty()) throw fail(BAD, "请填写姓名");
		if (!tel.matches("1\\d{10}")) throw fail(BAD, "手机号码有误");
		for (JsonObject o : store.list("loans")) {
			if (tel.equals(Store.text(o.get("tel")))) throw fail(BAD, "该学员已申请过");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", 1);
		o.addProperty("coachid", c.coachId());
		o.addProperty("name", name);
		o.addProperty("tel", tel);
		o.addProperty("status", "0");
		for (String k : new String[] { "docmoney", "doccode", "zfmoney" }) o.addProperty(k, "");
		o.addProperty("memo", c.str("memo"));
		o.addProperty("Createtime", Store.now());
		store.add("loans", o);
		return null;
	}
}
