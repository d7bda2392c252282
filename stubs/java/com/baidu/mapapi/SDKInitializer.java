/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served by any registry): the map,
 * location and search stand-ins under com.baidu need no key check and no application context, so
 * initialising does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context ctx) {
	}
}
