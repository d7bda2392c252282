/*
 * Stand-in for the Baidu map SDK's base-map POI (the SDK is not served by any registry). The
 * stand-in map draws no base-map POIs, so none is ever tapped.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
