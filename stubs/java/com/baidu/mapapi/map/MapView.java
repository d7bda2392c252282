/*
 * Stand-in for the Baidu map SDK's map view (the SDK is not served by any registry): a plain view
 * that draws a placeholder map (a street grid that moves with the map, the centre's coordinates),
 * the markers, "my location" and the zoom buttons, in Web Mercator at the map's zoom level. Dragging
 * pans the map (when scroll gestures are on); a tap hits a marker, a zoom button or the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * A plain view that draws a street grid, the markers, the my-location dot and its own zoom buttons
 * from BaiduMap's status, where the SDK's map view draws Baidu's real map. Touches go to BaiduMap:
 * a drag past the touch slop pans through dragStart, dragBy and dragEnd, and a tap tries the zoom
 * buttons first, then the markers from the highest z-index down, then the map.
 */
public class MapView extends View {
	private static final double EARTH_RADIUS = 6378137;

	private final BaiduMap map;
	boolean destroyed;
	private boolean zoomControls = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new BaiduMap(this);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
		invalidate();
	}

	/** The stand-in draws on demand, so there is no rendering to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	public void onDestroy() {
		destroyed = true;
		map.destroy();
	}

	// Web Mercator: the world is 256 * 2^zoom pixels wide.
	static double worldX(double lng, float zoom) {
		return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double worldY(double lat, float zoom) {
		double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	private float[] toScreen(LatLng p) {
		MapStatus s = map.getMapStatus();
		return new float[] { (float) (getWidth() / 2.0 + worldX(p.longitude, s.zoom) - worldX(s.target.longitude, s.zoom)),
				(float) (getHeight() / 2.0 + worldY(p.latitude, s.zoom) - worldY(s.target.latitude, s.zoom)) };
	}

	LatLng fromScreen(float x, float y) {
		MapStatus s = map.getMapStatus();
		double size = 256 * Math.pow(2, s.zoom);
		double wx = worldX(s.target.longitude, s.zoom) + x - getWidth() / 2.0;
		double wy = worldY(s.target.latitude, s.zoom) + y - getHeight() / 2.0;
		double lng = wx / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(lat, lng);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		MapStatus s = map.getMapStatus();
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));

		// Streets every 256 world pixels, fixed to the world so that they move with the map.
		double step = 256;
		float ox = (float) (((w / 2.0 - worldX(s.target.longitude, s.zoom)) % step + step) % step);
		float oy = (float) (((h / 2.0 - worldY(s.target.latitude, s.zoom)) % step + step) % step);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4 * density);
		for (float x = ox; x < w; x += step) canvas.drawLine(x, 0, x, h, paint);
		for (float y = oy; y < h; y += step) canvas.drawLine(0, y, w, y, paint);

		// My location: the accuracy circle and the dot.
		MyLocationData loc = map.myLocationData;
		if (map.myLocationEnabled && loc != null) {
			float[] p = toScreen(new LatLng(loc.latitude, loc.longitude));
			double metresPerPixel = Math.cos(Math.toRadians(loc.latitude)) * 2 * Math.PI * EARTH_RADIUS / (256 * Math.pow(2, s.zoom));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(0x40, 0x1E, 0x88, 0xE5));
			canvas.drawCircle(p[0], p[1], (float) (loc.accuracy / metresPerPixel), paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p[0], p[1], 8 * density, paint);
			paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawCircle(p[0], p[1], 6 * density, paint);
		}

		// Markers, lowest z-index first, pinned by their bottom centre.
		for (Overlay o : map.overlays) {
			if (!(o instanceof Marker)) continue;
			Marker m = (Marker) o;
			Bitmap b = m.icon.getBitmap(getContext());
			if (b == null) continue;
			float[] p = toScreen(m.position);
			canvas.drawBitmap(b, p[0] - b.getWidth() / 2f, p[1] - b.getHeight(), null);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(11 * density);
		paint.setColor(Color.GRAY);
		canvas.drawText(String.format(Locale.US, "%.5f, %.5f  z%.0f", s.target.latitude, s.target.longitude, s.zoom), 8 * density, h - 8 * density, paint);

		if (zoomControls) {
			drawButton(canvas, zoomButton(true), "+");
			drawButton(canvas, zoomButton(false), "−");
		}
	}

	private RectF zoomButton(boolean in) {
		float size = 36 * density, margin = 12 * density;
		float right = getWidth() - margin, bottom = getHeight() - margin - (in ? size : 0);
		return new RectF(right - size, bottom - size, right, bottom);
	}

	private void drawButton(Canvas canvas, RectF r, String label) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(r, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(20 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, r.centerX(), r.centerY() + 7 * density, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (destroyed || !isEnabled()) return false;
		float x = e.getX(), y = e.getY();
		// Only one finger is followed, and extra pointers fall through to the final return, so
		// there is no pinch zoom here, unlike the SDK's map view.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && map.uiSettings.scrollGestures && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
				ViewParent parent = getParent();
				if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
				map.dragStart();
			}
			if (dragging) map.dragBy(lastX - x, lastY - y);
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) map.dragEnd();
			else tap(x, y);
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) map.dragEnd();
			dragging = false;
			return true;
		}
		return true;
	}

	private void tap(float x, float y) {
		performClick();
		if (zoomControls && (zoomButton(true).contains(x, y) || zoomButton(false).contains(x, y))) {
			float zoom = map.getMapStatus().zoom + (zoomButton(true).contains(x, y) ? 1 : -1);
			map.animateMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
			return;
		}
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			Overlay o = map.overlays.get(i);
			if (!(o instanceof Marker)) continue;
			Marker m = (Marker) o;
			Bitmap b = m.icon.getBitmap(getContext());
			if (b == null) continue;
			float[] p = toScreen(m.position);
			if (new RectF(p[0] - b.getWidth() / 2f, p[1] - b.getHeight(), p[0] + b.getWidth() / 2f, p[1]).contains(x, y)) {
				if (map.markerListener != null && map.markerListener.onMarkerClick(m)) return;
				break;
			}
		}
		if (map.clickListener != null) map.clickListener.onMapClick(fromScreen(x, y));
	}
}
