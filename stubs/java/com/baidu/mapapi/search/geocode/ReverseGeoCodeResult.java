/*
 * Stand-in for the Baidu search SDK's reverse-geocode result (the SDK is not served by any
 * registry): the places near the point, nearest first, and the point's city.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	List<PoiInfo> poiList;
	AddressComponent addressDetail;

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
