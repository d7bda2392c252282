/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served by any registry): the map,
 * location and search stand-ins under com.baidu need no key check, so initialising only records
 * the application context they use.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
