/*
 * Lets the user pick a place on a Baidu map and hands it back as the activity result. The map
 * centre drives the list: each time the map stops moving, a reverse geocode of the centre fills
 * the adapter with nearby places and selects the first, unless isNeedSearch was cleared by a move
 * the code itself started. A keyword search in the located city fills the list the same way and
 * moves the map to the first hit. Device location sets the my-location marker and the city, and
 * recentres the map only while isRequest is true. The place at selPosition is what accept returns.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogSearch;
import com.jx885.coach.util.Common;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择教学地点：地图以传入的 lat/lng（及 address）为中心，没有时以设备定位为中心；拖动地图列出中心附近的地点，
 * 也可在所在城市按关键词搜索。确定后返回所选地点：lat、lng（double），address（地点名称），
 * address_location（地点的街道地址）。
 */
public class Activity_Choose_Location extends BaseActivity implements OnGetPoiSearchResultListener {
	private final String TAG = Activity_Choose_Location.class.getSimpleName();
	private LayoutInflater inflater;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ListView mListView;
	private TextView tvAddress;
	private Adapter mAdapter;
	/**
	 * Reverse geocoder; each successful result replaces the list and may set city.
	 */
	private GeoCoder mSearch;
	private PoiSearch mPoiSearch;
	/**
	 * Created by startGetLocation, which onCreate always calls; the my-location button restarts it
	 * for a fresh fix.
	 */
	private LocationClient mLocClient;

	/** 地图中心 **/
	private LatLng mCenterLoc;
	/**
	 * City for keyword search, set by a location fix or a reverse geocode result. While it is
	 * empty, the search dialog only shows a wait message.
	 */
	private String city;
	/** 选中的列表行，-1 为未选 **/
	private int selPosition = -1;
	/**
	 * 程序自己移动地图（选中列表行、搜索结果）时置 false，下一次地图停下时不做反向地址编码，保留当前列表
	 */
	private boolean isNeedSearch = true;
	/** 定位到后是否把地图移到设备位置：第一次定位，或点了“我的位置” **/
	private boolean isRequest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, and tvAddress, mBaiduMap and mSearch are used
		// right after it. They must therefore be set by initView and initData by then, which this
		// class never calls itself.
		setContentView(R.layout.activity_choose_location);
		inflater = LayoutInflater.from(this);
		super.onCreate(savedInstanceState);
		super.setTransStatubar();

		Bundle b = getIntent().getExtras();
		// Coordinates are used only when both are above 0, so a missing extra (read as 0.0) or a
		// zero or negative value leaves the map to device location. With a given point, isRequest
		// is cleared so the first fix does not move the map, and the point is reverse-geocoded at
		// once to fill the list.
		if (b != null && b.getDouble("lat") > 0 && b.getDouble("lng") > 0) {
			mCenterLoc = new LatLng(b.getDouble("lat"), b.getDouble("lng"));
			tvAddress.setText(Common.doNullStr(b.getString("address")));
			isRequest = false;
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCenterLoc));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mCenterLoc));
		}
		// 定位也用于取得所在城市（关键词搜索需要）
		startGetLocation();
	}

	@Override
	public void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mListView = (ListView) findViewById(R.id.listview);
		tvAddress = (TextView) findViewById(R.id.location_address);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		// A tap selects the row and moves the map to that place. Clearing isNeedSearch keeps the
		// list as it is when that move finishes, instead of replacing it with places around the
		// new centre.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
				isNeedSearch = false;
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mAdapter.getItem(position).location));
			}
		});
		findViewById(R.id.location_search_layout).setOnClickListener(this);
		findViewById(R.id.btn_mylocation).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				accept();
			}
		});

		mBaiduMap = mMapView.getMap();
		MapStatus ms = new MapStatus.Builder().zoom(mBaiduMap.getMaxZoomLevel() - 2).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(onGeolistener);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// The centre is stored on every stop. isNeedSearch is a one-shot skip: false
				// suppresses only this geocode and is then reset, so the next drag by the user
				// lists places again.
				mCenterLoc = status.target;
				if (isNeedSearch) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
				} else {
					isNeedSearch = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.location_search_layout) {
			new DialogSearch(this, new DialogSearch.ResultEditOk() {
				@Override
				public void result(String str) {
					// Searching needs a city, which only a location fix or a reverse geocode
					// provides; before either arrives, the keyword is dropped with a message.
					if (TextUtils.isEmpty(city)) {
						UtilToast.showAlert(Activity_Choose_Location.this, "正在定位所在城市，请稍候");
					} else {
						// Only the first result page is asked for; the hits arrive in
						// onGetPoiResult.
						mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(str).pageNum(0));
					}
				}
			}).show();
		} else if (v.getId() == R.id.btn_mylocation) {
			// 单次定位：重新启动定位客户端，取一次新的位置
			isRequest = true;
			if (mLocClient == null) {
				startGetLocation();
			} else {
				mLocClient.stop();
				mLocClient.start();
			}
		}
	}

	/** 返回所选地点 **/
	private void accept() {
		// A selection is required. With selPosition at -1 (nothing chosen, or the list just
		// replaced), or with a place that has no coordinates, the user gets a prompt instead of a
		// result.
		PoiInfo poi = selPosition < 0 ? null : mAdapter.getItem(selPosition);
		if (poi == null || poi.location == null) {
			UtilToast.showAlert(this, "请选择一个地点");
			return;
		}
		Intent i = new Intent();
		i.putExtra("lat", poi.location.latitude);
		i.putExtra("lng", poi.location.longitude);
		i.putExtra("address", poi.name);
		i.putExtra("address_location", poi.address);
		overridePendingTransitionFinish(i);
	}

	/**
	 * Marks the row, redraws the list so only that row shows the checked style, and shows the
	 * place's name and address in the header text. A null place (position past the list) leaves
	 * the text unchanged.
	 */
	private void choose(int position) {
		selPosition = position;
		mAdapter.notifyDataSetChanged();
		PoiInfo poi = mAdapter.getItem(position);
		if (poi != null) {
			tvAddress.setText(Common.doNullStr(poi.name) + "\n" + Common.doNullStr(poi.address));
		}
	}

	private void startGetLocation() {
		// A new client is made on each call. The options ask for GPS, bd09ll coordinates (the
		// Baidu map's own system) and address details, which carry the city.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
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
		// Location is stopped and both searches are destroyed before the map view itself.
		if (mLocClient != null) mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();
		mSearch.destroy();
		mMapView.onDestroy();
		// 销毁后到达的定位结果不再处理
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// With no result or not-found, a message is shown and the current list is kept. Any other
		// error code is passed over without a message, since only NO_ERROR with at least one place
		// is used.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			UtilToast.showAlert(this, "没有找到相关地点");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null && result.getAllPoi().size() > 0) {
			// The hits replace the list, the first one is selected and becomes the centre, and the
			// list scrolls back to the top.
			mAdapter.setData(result.getAllPoi());
			choose(0);
			mCenterLoc = result.getAllPoi().get(0).location;
			// 移到第一个结果，但不以新中心重新列出附近地点
			isNeedSearch = false;
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCenterLoc));
			mListView.setSelection(0);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	private OnGetGeoCoderResultListener onGeolistener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed reverse geocode leaves the list and the selection untouched.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) return;
			// setData resets selPosition to -1, and a null list counts as empty, so with no places
			// nothing can be accepted; with places, the first one is selected at once.
			mAdapter.setData(result.getPoiList());
			if (mAdapter.getCount() > 0) choose(0);
			else selPosition = -1;
			// city is overwritten only by a non-empty value, so a result without a city keeps the
			// last known one.
			if (result.getAddressDetail() != null && !TextUtils.isEmpty(result.getAddressDetail().city)) {
				city = result.getAddressDetail().city;
			}
		}
	};

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) return;
			// 只用 GPS 定位(61)与网络定位(161)的结果
			if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) return;
			// Each accepted fix updates the my-location marker with its accuracy radius, and the
			// city. The map moves only while isRequest is set; that move ends in
			// onMapStatusChangeFinish, which lists places around the device.
			mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
			if (!TextUtils.isEmpty(location.getCity())) city = location.getCity();
			Log.i(TAG, "定位：" + location.getLatitude() + "," + location.getLongitude() + "，城市：" + city);
			if (isRequest) {
				isRequest = false;
				// 地图停下后按新中心列出附近地点
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
	};

	/**
	 * Holds the places shown; setData resets the activity's selPosition, so the selection never
	 * points into a replaced list.
	 */
	class Adapter extends BaseAdapter {
		private List<PoiInfo> list = new ArrayList<PoiInfo>();

		public void setData(List<PoiInfo> list) {
			this.list = list;
			selPosition = -1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			// A position at or past the end gives null instead of throwing; the callers pass only
			// non-negative positions.
			return list != null && position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_choose_address, parent, false);
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.layout = convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// list is read directly, since the list view asks only for positions below getCount.
			PoiInfo bean = list.get(position);
			holder.title.setText(bean.name);
			holder.address.setText(bean.address);
			// The selected row gets the highlighted background and checked icon; every other row
			// is reset explicitly, because recycled views may still carry the old style.
			if (position == selPosition) {
				holder.layout.setBackgroundResource(R.drawable.util_edit_select);
				holder.check.setImageResource(R.drawable.round_selector_checked);
			} else {
				holder.layout.setBackgroundResource(R.drawable.util_edit_nor);
				holder.check.setImageResource(R.drawable.round_selector_normal);
			}
			return convertView;
		}

		private final class ViewHolder {
			private TextView title, address;
			private ImageView check;
			private View layout;
		}
	}
}
