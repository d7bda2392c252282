package com.jx885.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's news calls (Api_Common, /Appapi/Common/): the articles of the news
 * tab, seeded as "news" (BeanInformation keys).
 */
final class NewsApi {
	private static final String P = "/Appapi/Common/";
	private final Store store;

	NewsApi(Api api) {
		store = api.store;
		api.post(P + "getNewlist", this::getNewlist);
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
}
