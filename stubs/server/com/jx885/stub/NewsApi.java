package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's news calls (Api_Common, /Appapi/Common/): the articles of the news
 * tab, seeded as "news" (BeanInformation keys), one article, and the count of its reads.
 */
final class NewsApi {
	private static final String P = "/Appapi/Common/";
	private final Store store;

	NewsApi(Api api) {
		store = api.store;
		api.post(P + "getNewlist", this::getNewlist);
		api.post(P + "Getessayinfo", this::getessayinfo);
		api.post(P + "PostNewitem", this::postNewitem);
	}

	/** id ("0" = every catalogue, else a CatalogId), orderBy, pageNumber, pageSize. */
	Object getNewlist(Call c) {
		String id = c.str("id");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject n : store.list("news")) {
			if (id.isEmpty() || id.equals("0") || id.equals(Store.text(n.get("CatalogId")))) rows.add(n);
		}
		return Store.page(Store.sorted(rows, c.str("orderBy")), c);
	}

	/** Newid: the article. */
	Object getessayinfo(Call c) {
		return article(c);
	}

	/** Newid: one more read of the article (ydcount). */
	Object postNewitem(Call c) {
		JsonObject n = article(c);
		n.addProperty("ydcount", String.valueOf(Integer.parseInt("0" + Store.text(n.get("ydcount")).trim()) + 1));
		return null;
	}

	private JsonObject article(Call c) {
		JsonObject n = store.find("news", "ID", c.str("Newid").trim());
		if (n == null) throw fail(BAD, "文章不存在");
		return n;
	}
}
