/*
 * Stand-in for the Baidu map SDK's overlay (the SDK is not served by any registry): something
 * drawn on the map, ordered by z-index, with the caller's extra data.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	int zIndex;
	Bundle extraInfo;

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
