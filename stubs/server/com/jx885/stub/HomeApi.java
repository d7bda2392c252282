package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stands in for the backend's home-tab calls (Api_Common, /Appapi/Common/): the coach's avatar
 * and cover picture, and the promoted (hot-sell) item, seeded as "hotsell" (BeanHotSell keys).
 */
final class HomeApi {
	private static final String P = "/Appapi/Common/";
	private final Store store;

	HomeApi(Api api) {
		store = api.store;
		api.post(P + "Posthead", this::posthead);
		api.post(P + "PostIndexpic", this::postIndexpic);
		api.post(P + "Getmat", this::getmat);
	}

	/** PicFile: the uploaded picture's object key, kept as the session coach's headpic; the coach back. */
	Object posthead(Call c) {
		return picture(c, "headpic", "请选择头像图片");
	}

	/** PicFile: the uploaded cover's object key (circle header, profile), kept as the coach's indexpic; the coach back. */
	Object postIndexpic(Call c) {
		return picture(c, "indexpic", "请选择封面图片");
	}

	/** ID "1", pageNumber, pageSize: the promoted item, one object (no datas), as the app reads it. */
	Object getmat(Call c) {
		List<JsonObject> items = store.list("hotsell");
		if (items.isEmpty()) throw fail(BAD, "暂无推荐商品");
		return items.get(0);
	}

	private static Object picture(Call c, String key, String missing) {
		String pic = c.str("PicFile").trim();
		if (pic.isEmpty()) throw fail(BAD, missing);
		c.coach().addProperty(key, pic);
		return Store.publicCoach(c.coach());
	}
}
