/*
 * Stand-in for the Baidu search SDK's geocode result (the SDK is not served by any registry). The
 * app asks only for reverse geocoding, so none is ever delivered.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
