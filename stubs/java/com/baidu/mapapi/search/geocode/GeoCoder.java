/*
 * Stand-in for the Baidu search SDK's geocoder (the SDK is not served by any registry): reverse
 * geocoding answers from the stand-in place list (com.baidu.stub.Places) with the places within
 * 50 km of the point, nearest first, and the nearest one's city; with none that near, it
 * reports RESULT_NOT_FOUND. The answer comes on the main thread after the call, as from the service.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.stub.Places;

import java.util.List;

public class GeoCoder {
	/** The service lists at most this many places around a point. */
	private static final int MAX_POIS = 10;

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) return false;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<Places.Place> near = Places.nearest(option.location.latitude, option.location.longitude, Places.NEAR_METRES);
		if (near.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.poiList = Places.toPoiList(near.subList(0, Math.min(MAX_POIS, near.size())));
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.city = near.get(0).city;
		}
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
