/*
 * Stand-in for the Baidu map SDK's marker options (the SDK is not served by any registry).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Gathers a marker's position, icon, z-index and extra bundle; createOverlay copies them into a
 * new Marker and throws if position or icon was never set.
 */
public final class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private int zIndex;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		if (position == null) throw new IllegalArgumentException("marker's position can not be null");
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		if (icon == null) throw new IllegalArgumentException("marker's icon can not be null");
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/** The stand-in map does not drag markers. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (position == null || icon == null) throw new IllegalStateException("when you add marker, you must set the position and icon");
		Marker m = new Marker();
		m.position = position;
		m.icon = icon;
		m.zIndex = zIndex;
		m.extraInfo = extraInfo;
		return m;
	}
}
