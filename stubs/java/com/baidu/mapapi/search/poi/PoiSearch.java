/*
 * Stand-in for the Baidu search SDK's POI search (the SDK is not served by any registry): an in-city
 * search answers from the stand-in place list (com.baidu.stub.Places) with the city's places whose
 * name or address contains the keyword, a page at a time; with none, RESULT_NOT_FOUND. The answer
 * comes on the main thread after the call, as from the service.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.stub.Places;

import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null || option.city == null || option.keyword == null) return false;
		final PoiResult result = new PoiResult();
		List<Places.Place> found = Places.search(option.city, option.keyword);
		int from = option.pageNum * option.pageCapacity;
		if (from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.allPoi = Places.toPoiList(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
