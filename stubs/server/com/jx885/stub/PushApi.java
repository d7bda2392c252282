package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

/**
 * Stands in for the backend's push binding (Api_Common.pushChannel, /Appapi/Common/Pushbind): the
 * Getui client id of the device a coach is logged in on, kept as "pushbinds" (ID, CoachId,
 * channel_id, BindTime), so that the coach's notices go to that device.
 */
final class PushApi {
	private final Store store;

	PushApi(Api api) {
		store = api.store;
		api.post("/Appapi/Common/Pushbind", this::pushbind);
	}

	/**
	 * channel_id (the Getui CID), users_id (the app always sends "1"; the session's coach is the
	 * user): one binding per coach, and a device is bound to the last coach logged in on it.
	 */
	Object pushbind(Call c) {
		String cid = c.str("channel_id").trim();
		if (cid.isEmpty()) throw fail(BAD, "推送标识不可为空");
		store.list("pushbinds").removeIf(b -> Store.text(b.get("channel_id")).equals(cid) || c.owns(b, "CoachId"));
		JsonObject b = new JsonObject();
		b.addProperty("CoachId", c.coachId());
		b.addProperty("channel_id", cid);
		b.addProperty("BindTime", Store.now());
		store.add("pushbinds", b);
		return null;
	}
}
