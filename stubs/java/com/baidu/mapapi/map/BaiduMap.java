/*
 * Stand-in for the Baidu map SDK's map controller (the SDK is not served by any registry): keeps the
 * map's status (centre and zoom), its overlays and "my location", and tells the listeners of status
 * changes, taps and marker taps. As with the SDK, programmatic changes are reported once the map has
 * settled, on the main thread: setMapStatus applies at once, animateMapStatus when the map settles,
 * and all changes made before then are reported together as one start, change and finish.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	static final float MAX_ZOOM = 21f, MIN_ZOOM = 3f;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final UiSettings uiSettings = new UiSettings();
	final List<Overlay> overlays = new ArrayList<Overlay>();
	/** The SDK's initial status: the centre of Beijing at level 12. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<MapStatusUpdate> pending = new ArrayList<MapStatusUpdate>();
	private MapStatus settleFrom;
	private boolean settlePosted;
	MyLocationData myLocationData;
	boolean myLocationEnabled;
	private OnMapStatusChangeListener statusListener;
	OnMapClickListener clickListener;
	OnMarkerClickListener markerListener;

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			settlePosted = false;
			for (MapStatusUpdate u : new ArrayList<MapStatusUpdate>(pending)) {
				status = resolve(u);
			}
			pending.clear();
			view.invalidate();
			if (statusListener != null) {
				statusListener.onMapStatusChangeStart(settleFrom);
				statusListener.onMapStatusChange(status);
				statusListener.onMapStatusChangeFinish(status);
			}
		}
	};

	BaiduMap(MapView view) {
		this.view = view;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	MapStatus getMapStatus() {
		return status;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null || view.destroyed) return;
		scheduleSettle();
		status = resolve(update);
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null || view.destroyed) return;
		scheduleSettle();
		pending.add(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null || view.destroyed) return null;
		Overlay overlay = options.createOverlay();
		int i = overlays.size();
		while (i > 0 && overlays.get(i - 1).zIndex > overlay.zIndex) i--;
		overlays.add(i, overlay);
		view.invalidate();
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	// Gestures on the view: a drag pans the map and is reported as it happens.
	void dragStart() {
		if (statusListener != null) statusListener.onMapStatusChangeStart(status);
	}

	void dragBy(float dx, float dy) {
		status = new MapStatus(view.fromScreen(view.getWidth() / 2f + dx, view.getHeight() / 2f + dy), status.zoom);
		view.invalidate();
		if (statusListener != null) statusListener.onMapStatusChange(status);
	}

	void dragEnd() {
		if (statusListener != null) statusListener.onMapStatusChangeFinish(status);
	}

	void destroy() {
		handler.removeCallbacks(settle);
		settlePosted = false;
		pending.clear();
		clear();
		statusListener = null;
		clickListener = null;
		markerListener = null;
	}

	private void scheduleSettle() {
		if (settlePosted) return;
		settleFrom = status;
		settlePosted = true;
		handler.post(settle);
	}

	private MapStatus resolve(MapStatusUpdate u) {
		if (u.bounds != null) return fit(u.bounds);
		LatLng target = u.target != null ? u.target : status.target;
		float zoom = Float.isNaN(u.zoom) ? status.zoom : clamp(u.zoom);
		return new MapStatus(target, zoom);
	}

	/** The status that shows the box whole, with a margin, in the view as it is laid out. */
	private MapStatus fit(LatLngBounds b) {
		float zoom = MAX_ZOOM;
		int w = view.getWidth(), h = view.getHeight();
		double dx = MapView.worldX(b.northeast.longitude, 0) - MapView.worldX(b.southwest.longitude, 0);
		double dy = MapView.worldY(b.southwest.latitude, 0) - MapView.worldY(b.northeast.latitude, 0);
		if (w > 0 && h > 0 && (dx > 0 || dy > 0)) {
			double scale = Math.min(dx > 0 ? w * 0.8 / dx : Double.MAX_VALUE, dy > 0 ? h * 0.8 / dy : Double.MAX_VALUE);
			zoom = (float) Math.floor(Math.log(scale) / Math.log(2));
		}
		return new MapStatus(b.getCenter(), clamp(zoom));
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
