/*
 * Stand-in for the Baidu map SDK's marker (the SDK is not served by any registry): an icon pinned
 * by its bottom centre to a point on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
}
