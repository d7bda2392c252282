/*
 * Stand-in for the Baidu map SDK's map status change (the SDK is not served by any registry): a new
 * centre and/or zoom, or a box the map is to show whole.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
