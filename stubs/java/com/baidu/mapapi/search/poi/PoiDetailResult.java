/*
 * Stand-in for the Baidu search SDK's POI detail result (the SDK is not served by any registry).
 * The app asks for no details, so none is ever delivered.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	String name;
	String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
