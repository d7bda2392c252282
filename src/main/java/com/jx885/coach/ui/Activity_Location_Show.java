/*
 * Shows a single fixed place. initData reads lat, lng and address from the intent, puts a marker
 * there and moves the map to it, with the zoom set three levels below the maximum. The map view
 * follows the activity's pause, resume and destroy.
 */
package com.jx885.coach.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;

/**
 * 在地图上显示一个地点：extras lat、lng（double）处放一个标记，下方显示 address。网页经 BDLocationShow 打开。
 */
public class Activity_Location_Show extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tvAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate, and the views are looked up in initView,
		// which this class never calls itself.
		setContentView(R.layout.activity_location_show);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		tvAddress = (TextView) findViewById(R.id.location_address);
	}

	@Override
	public void initData() {
		mBaiduMap = mMapView.getMap();
		MapStatus ms = new MapStatus.Builder().zoom(mBaiduMap.getMaxZoomLevel() - 3).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

		// Missing coordinates default to 0, so the marker then sits at latitude and longitude
		// zero.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		String address = getIntent().getStringExtra("address");
		tvAddress.setText(address);
		// An empty or missing address hides the text line instead of showing a blank one.
		tvAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

		LatLng loc = new LatLng(lat, lng);
		OverlayOptions marker = new MarkerOptions().position(loc)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin_show)).zIndex(9);
		mBaiduMap.addOverlay(marker);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(loc));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
