/*
 * Stand-in for the Baidu map SDK's overlay options (the SDK is not served by any registry): what
 * BaiduMap.addOverlay turns into an overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
