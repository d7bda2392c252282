/*
 * Stand-in for the Baidu location SDK's client (the SDK is not served by any registry): the device
 * is where the settings coach.lat, coach.lng and coach.city put it (com.baidu.stub.Places). After
 * start() it delivers a network fix (type 161) to the registered listeners on the main thread, once,
 * or every scan span while started when the span is 1000 ms or more, as the SDK does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final float NETWORK_RADIUS = 40f;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) return;
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private BDLocation locate() {
		double[] pos = Places.devicePosition();
		if (!option.needAddress) {
			return new BDLocation(BDLocation.TypeNetWorkLocation, pos[0], pos[1], NETWORK_RADIUS, null, null, null, null, null, null, null);
		}
		String city = Places.deviceCity();
		// The address parts come from the nearest place of the device's city (the list always has one).
		Places.Place near = null;
		for (Places.Place p : Places.nearest(pos[0], pos[1], Double.MAX_VALUE)) {
			if (Places.sameCity(p.city, city)) {
				near = p;
				break;
			}
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, pos[0], pos[1], NETWORK_RADIUS, near.province, near.city, near.cityCode,
				near.district, near.street, near.streetNumber, near.fullAddress());
	}
}
