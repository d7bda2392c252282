/*
 * Stand-in for the Baidu map SDK's PoiOverlay helper (shipped as source with the SDK's demos, which
 * no registry serves): shows the first ten places of a POI search result as numbered markers, tells
 * onPoiClick which one was tapped, and fits the map to them.
 */
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private static final int MAX_POI_SIZE = 10;

	private final BaiduMap baiduMap;
	private PoiResult poiResult;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public final void addToMap() {
		if (poiResult == null || poiResult.getAllPoi() == null) return;
		List<PoiInfo> pois = poiResult.getAllPoi();
		for (int i = 0; i < pois.size() && i < MAX_POI_SIZE; i++) {
			if (pois.get(i).location == null) continue;
			Bundle b = new Bundle();
			b.putInt("index", i);
			overlays.add(baiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(numberedPin(i + 1)))
					.extraInfo(b).position(pois.get(i).location)));
		}
	}

	/** Fits the map to the markers. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<PoiInfo> pois = poiResult == null ? null : poiResult.getAllPoi();
		if (pois == null) return;
		for (int i = 0; i < pois.size() && i < MAX_POI_SIZE; i++) {
			if (pois.get(i).location != null) builder.include(pois.get(i).location);
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null) baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
	}

	/** Called with the tapped place's index in the result; true if handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		if (!overlays.contains(marker) || marker.getExtraInfo() == null) return false;
		return onPoiClick(marker.getExtraInfo().getInt("index"));
	}

	private static Bitmap numberedPin(int n) {
		int size = 48;
		Bitmap b = Bitmap.createBitmap(size, size + 12, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.rgb(0xE5, 0x39, 0x35));
		c.drawCircle(size / 2f, size / 2f, size / 2f - 2, p);
		c.drawRect(size / 2f - 3, size - 6, size / 2f + 3, size + 12, p);
		p.setColor(Color.WHITE);
		p.setTextSize(24);
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(String.valueOf(n), size / 2f, size / 2f + 8, p);
		return b;
	}
}
