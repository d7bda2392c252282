/*
 * Stand-in for the Baidu location and search services' data: the device's position and a small
 * place list that the location, reverse-geocode and POI-search stand-ins answer from, and the
 * delivery of their answers on the main thread after the call, as from the services.
 * The device's position is a setting: Java system properties coach.lat and coach.lng, and coach.city
 * (a city of the list, e.g. 厦门); without coordinates the device stands at the first place of that
 * city, or of DEFAULT_CITY.
 */
package com.baidu.stub;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
	/** The device's default city: it stands at the city's first place (五一广场) when the settings give no position. */
	public static final String DEFAULT_CITY = "福州市";

	/** Reverse geocoding finds places within this distance of the point. */
	public static final double NEAR_METRES = 50000;

	public static final class Place {
		public final String name, province, city, cityCode, district, street, streetNumber;
		public final double lat, lng;

		Place(String name, String province, String city, String cityCode, String district, String street, String streetNumber, double lat, double lng) {
			this.name = name;
			this.province = province;
			this.city = city;
			this.cityCode = cityCode;
			this.district = district;
			this.street = street;
			this.streetNumber = streetNumber;
			this.lat = lat;
			this.lng = lng;
		}

		/** The address as the search service gives it: district, street and number. */
		public String address() {
			return district + street + streetNumber;
		}

		/** The full address as the location service gives it. */
		public String fullAddress() {
			return "中国" + province + (province.equals(city) ? "" : city) + address();
		}
	}

	private static final List<Place> PLACES = new ArrayList<Place>();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private static void add(String name, String province, String city, String cityCode, String district, String street, String streetNumber, double lat, double lng) {
		PLACES.add(new Place(name, province, city, cityCode, district, street, streetNumber, lat, lng));
	}

	static {
		add("五一广场", "福建省", "福州市", "300", "鼓楼区", "五一中路", "1号", 26.0817, 119.3118);
		add("西湖公园", "福建省", "福州市", "300", "鼓楼区", "湖滨路", "70号", 26.0951, 119.2976);
		add("福州火车站", "福建省", "福州市", "300", "晋安区", "华林路", "502号", 26.1112, 119.3221);
		add("鼓楼驾驶培训中心", "福建省", "福州市", "300", "鼓楼区", "杨桥中路", "88号", 26.0880, 119.2905);
		add("仓山万达广场", "福建省", "福州市", "300", "仓山区", "浦上大道", "272号", 26.0476, 119.2830);
		add("金山驾校训练场", "福建省", "福州市", "300", "仓山区", "金榕南路", "16号", 26.0392, 119.2716);
		add("厦门火车站", "福建省", "厦门市", "194", "思明区", "厦禾路", "900号", 24.4719, 118.1218);
		add("中山路步行街", "福建省", "厦门市", "194", "思明区", "中山路", "45号", 24.4614, 118.0878);
		add("厦门大学", "福建省", "厦门市", "194", "思明区", "思明南路", "422号", 24.4430, 118.1037);
		add("集美驾校训练场", "福建省", "厦门市", "194", "集美区", "集源路", "8号", 24.5966, 118.1105);
		add("人民广场", "上海市", "上海市", "289", "黄浦区", "人民大道", "200号", 31.2382, 121.4808);
		add("上海虹桥站", "上海市", "上海市", "289", "闵行区", "申贵路", "1500号", 31.2013, 121.3271);
		add("浦东驾驶员培训中心", "上海市", "上海市", "289", "浦东新区", "龙阳路", "2277号", 31.2100, 121.5630);
	}

	private Places() {
	}

	/** The device's position: { lat, lng } from the settings, else the first place of the set or default city. */
	public static double[] devicePosition() {
		String lat = System.getProperty("coach.lat"), lng = System.getProperty("coach.lng");
		if (lat != null && lng != null) {
			try {
				return new double[] { Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()) };
			} catch (NumberFormatException e) {
			}
		}
		Place p = firstInCity(System.getProperty("coach.city"));
		if (p == null) p = firstInCity(DEFAULT_CITY);
		return new double[] { p.lat, p.lng };
	}

	/** The city the device is in: the setting if it names a city of the list, else the city of the place nearest the device. */
	public static String deviceCity() {
		Place p = firstInCity(System.getProperty("coach.city"));
		if (p != null) return p.city;
		double[] pos = devicePosition();
		return nearest(pos[0], pos[1], Double.MAX_VALUE).get(0).city;
	}

	/** The first place of the city, or null if the list has none there. */
	private static Place firstInCity(String city) {
		for (Place p : PLACES) {
			if (sameCity(p.city, city)) return p;
		}
		return null;
	}

	/** Places within maxMetres of the point, nearest first. */
	public static List<Place> nearest(final double lat, final double lng, double maxMetres) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : PLACES) {
			if (distance(lat, lng, p.lat, p.lng) <= maxMetres) list.add(p);
		}
		Collections.sort(list, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
			}
		});
		return list;
	}

	/** Places of the city whose name or address contains the keyword, in list order. */
	public static List<Place> search(String city, String keyword) {
		List<Place> list = new ArrayList<Place>();
		if (keyword == null || keyword.trim().length() == 0) return list;
		String k = keyword.trim();
		for (Place p : PLACES) {
			if (sameCity(p.city, city) && (p.name.contains(k) || p.address().contains(k))) list.add(p);
		}
		return list;
	}

	public static List<PoiInfo> toPoiList(List<Place> places) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (Place p : places) {
			PoiInfo poi = new PoiInfo();
			poi.name = p.name;
			poi.address = p.address();
			poi.location = new LatLng(p.lat, p.lng);
			list.add(poi);
		}
		return list;
	}

	/** Runs a service's answer on the main thread, after the current call. */
	public static void deliver(Runnable answer) {
		HANDLER.post(answer);
	}

	/** "福州" and "福州市" name the same city. */
	public static boolean sameCity(String a, String b) {
		if (a == null || b == null) return false;
		return strip(a).equals(strip(b));
	}

	private static String strip(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6378137, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
