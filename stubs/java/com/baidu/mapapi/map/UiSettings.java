/*
 * Stand-in for the Baidu map SDK's gesture settings (the SDK is not served by any registry). The
 * stand-in map pans by dragging when scroll gestures are on; it has no pinch zoom, tilt or compass,
 * so those settings are not kept.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
	boolean scrollGestures = true;

	UiSettings() {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
