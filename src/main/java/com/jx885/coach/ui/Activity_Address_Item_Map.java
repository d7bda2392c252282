/*
 * Lets the user pick an address on a Baidu map and returns its name and coordinates to the caller.
 * The map starts at coordinates passed in the Intent, or else at the device's first location fix.
 * Each time the map stops moving, a reverse geocode fills the list with nearby POIs. A keyword
 * search from the search dialog instead fills it with numbered city results and map markers. The
 * flag isNeedSearch skips the one reverse geocode that would follow a move made by code, and
 * selPosition is shared by the list, the overlay and the accept button. Accepting opens the detail
 * screen, whose returned text is sent back with the map centre saved at accept time.
 */
package com.jx885.coach.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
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
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择添加地址，根据输入的地址软键盘返回，再地图上查找，并提示嫡当的地址信息
 * 
 *
 */
public class Activity_Address_Item_Map extends BaseActivity implements OnGetPoiSearchResultListener {
	/**
	 * Static reference to the current instance; it is replaced on every onCreate and cleared in
	 * onDestroy.
	 */
	public static Activity_Address_Item_Map mContext;
	private final String TAG = Activity_Address_Item_Map.class.getSimpleName();
	private LayoutInflater inflater;
	
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private ListView mListView;
	private LatLng mCenterLoc = null;//地图中心点位置
	private GeoCoder mSearch = null;// 地址编码(地址->坐标)、反地址编码(坐标->地址)，地址与坐标相互对应，地图上只显示坐标，而地址是反地址编码后的结果。
	/**
	 * When false, the next finished map move skips reverse geocoding once and sets the flag back
	 * to true, so a move caused by picking a row or POI keeps the current list instead of
	 * replacing it.
	 */
	private boolean isNeedSearch = true;
	/**
	 * Last keyword search results; marker indexes from MyPoiOverlay index into this list, so it
	 * must be the list the overlay was built from.
	 */
	private List<PoiInfo> mPoiSearchResult = new ArrayList<PoiInfo>();
	/**
	 * City used for keyword search; a location fix sets it only while it is empty, and each
	 * successful reverse geocode overwrites it.
	 */
	private String city;
	private PoiSearch mPoiSearch = null;
	private Adapter mAdapter;
	/**
	 * Index of the highlighted row in the adapter's current list; -1 means nothing is picked,
	 * which the accept button rejects, and each new list resets it to 0.
	 */
	private int selPosition = -1;
	/**
	 * Coordinates copied from the map centre at accept time and returned from onActivityResult; on
	 * start they hold the incoming coordinates.
	 */
	private double lat, lng;
	/**
	 * When either flag is true, the next usable location fix recentres the map, and both are
	 * cleared when it does.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_item_map);
		mContext = this;
		inflater = LayoutInflater.from(this);
		
		// Everything after this call uses mBaiduMap and mSearch from initData, so both must be set
		// by the time super.onCreate returns.
		super.onCreate(savedInstanceState);
		super.setTransStatubar();
		
		Bundle b = getIntent().getExtras();//传入坐标，直接进行反向地址编码
		if (b != null) {
			lat = b.getDouble("lat");
			lng = b.getDouble("lng");
			// Bundle.getDouble gives 0.0 for a missing key, so absent, zero or negative values
			// fall through to live location; lat 22.5, lng 113.9 would centre the map there and
			// reverse geocode it without starting the location client.
			if (lat > 0 && lng > 0) {
				mCenterLoc = new LatLng(lat, lng);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCenterLoc));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mCenterLoc));
				return;
			}
		}
		
		startGetLocation();
	}


	@Override
	public void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selPosition = position;
				mAdapter.notifyDataSetChanged();
				
				// The flag is cleared after highlighting the row, so the camera move to that POI
				// does not trigger a reverse geocode that would replace the list being picked
				// from.
				isNeedSearch = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mAdapter.getItem(position).location);
				mBaiduMap.animateMapStatus(u);
			}
		});
		
		findViewById(R.id.actionbar_search).setOnClickListener(this);
		findViewById(R.id.actionbar_accept).setOnClickListener(this);
		findViewById(R.id.actionbar_title).setOnClickListener(this);
	}

	@Override
	public void initData() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// A maximum level of 21, for example, gives a starting zoom of 19.
		float zoom = mBaiduMap.getMaxZoomLevel()-2;//默认缩放级别：最大级数减2
		MapStatus ms = new MapStatus.Builder().zoom(zoom).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.setMapStatus(u);
		
		mMapView.showZoomControls(false);//隐藏缩放控件
		
		//网路错误sdk检测
        IntentFilter iFilter = new IntentFilter();
        // The receiver only reacts to these two action strings; it is registered here and
        // unregistered in onDestroy.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        //查询地址管理
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(onGeolistener); 
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {}
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				//地图状态改变结束
				mCenterLoc = status.target;
				
				if (isNeedSearch) {
					ReverseGeoCodeOption option = new ReverseGeoCodeOption();
					ReverseGeoCodeOption rec = option.location(status.target);
					mSearch.reverseGeoCode(rec);
				}
				else {
					isNeedSearch = true;
				}
			}
			@Override
			public void onMapStatusChange(MapStatus status) {}
		});
		//初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		// Keyword search replies arrive in this activity's onGetPoiResult and
		// onGetPoiDetailResult.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_accept) {
			// Accept needs a picked row; getItem returns null only when the list is empty.
			if (selPosition < 0) UtilToast.showAlert(mContext, "请选择一个地址");
			else {
				PoiInfo poi = mAdapter.getItem(selPosition);
				if (poi == null) UtilToast.showAlert(mContext, "地址信息有误");
				else {
					// The centre is saved now because the result is built later, in
					// onActivityResult, after the detail screen returns.
					lat = mCenterLoc.latitude;
					lng = mCenterLoc.longitude;
					
					Intent i = new Intent(mContext, Activity_Address_Item_Perfect.class);//完善地址
					i.putExtra("address", poi.name);
					// Only the POI name is passed; the detail screen lets it be edited and returns
					// it under the same "address" key.
					startActivityForResult(i, REQ_ADDRESS_MOD);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

				}
			}
		}
		else if (v.getId() == R.id.actionbar_search) {
			new DialogSearch(mContext, new DialogSearch.ResultEditOk() {
				@Override
				public void result(String str) {
					startSearch(str);
				}
			}).show();
		}
		else if (v.getId() == R.id.actionbar_title) {
			overridePendingTransitionFinish();
		}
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
		// mLocClient is null when the screen opened with coordinates, since startGetLocation is
		// not called then; the static reference below is cleared only if no newer instance has
		// replaced it.
		if (mLocClient != null) mLocClient.stop();//关闭当前定位
		unregisterReceiver(mReceiver);//取消监听 SDK广播
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();//释放poi检索对象
		mSearch.destroy();
		if (mContext == this) mContext = null;
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// Data Method
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	private LocationClient mLocClient;
	private SDKReceiver mReceiver;//构造广播监听类，监听 SDK key 验证以及网络异常广播
	private void startGetLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);//需要地址信息
		option.setNeedDeviceDirect(true);//返回方向信息
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度模式
		option.setScanSpan(800);// 800ms发起一次定位
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	private void startSearch(String str) {
		Log.i(TAG, "[" + city + "]搜索关键词：" + str);
		// With no city known yet, from either a location fix or a reverse geocode, the keyword is
		// only logged and no search runs.
		if (!TextUtils.isEmpty(city)) {
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(str).pageNum(0));
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// POI 地点检索
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Null and not-found results leave the map and list unchanged, and so does any other
		// error, ambiguous keywords included.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) return;
		
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Old markers are cleared, and the overlay becomes the marker click listener, so a
            // tapped marker reaches MyPoiOverlay.onPoiClick with its POI index.
            mBaiduMap.clear();
            PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();
            
            // The first POI is selected and centred; with isNeedSearch false, the resulting move
            // keeps this list instead of reverse geocoding.
            mCenterLoc = result.getAllPoi().get(0).location;
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCenterLoc));
            
            mPoiSearchResult = result.getAllPoi();
            isNeedSearch = false;
            selPosition = 0;
            // true marks these as search results, so each row shows a 1-based number.
            mAdapter.setData(mPoiSearchResult, true );
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
        }
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) UtilToast.showErr(this, "抱歉，未找到结果");
		else UtilToast.showInfo(this, result.getName() + ": " + result.getAddress());
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// Listener 监听
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
    private OnGetGeoCoderResultListener onGeolistener = new OnGetGeoCoderResultListener() {
      
          @Override
          public void onGetGeoCodeResult(GeoCodeResult result) {
              if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
              }
          }

          @Override
          public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	            // Each successful reverse geocode replaces the list with untagged POIs near the
	            // centre, selects the first, and updates city so later keyword searches use the
	            // area now shown.
	            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
	            	List<PoiInfo> list = result.getPoiList();
	            	selPosition = 0;
	            	mAdapter.setData(list, false);
	            	
	            	ReverseGeoCodeResult.AddressComponent mAddressComponent = result.getAddressDetail();
                	if (mAddressComponent != null) city = mAddressComponent.city;
                }
          }
    };
    
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) return;
            
            //设置定位地点样式，只处理GPS定位(61)与网络定位(161)结果
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                if (TextUtils.isEmpty(city)) city = location.getCity();
            } else return;
            
            Log.i(TAG, "经度:" + location.getLongitude() + ",纬度:" + location.getLatitude() + ",城市：" + city);
            // Only this branch moves the camera, while later fixes just update the location dot;
            // the move ends in onMapStatusChangeFinish, which reverse geocodes that spot because
            // isNeedSearch is true.
            if (isRequest || isFirstLoc) {
                isFirstLoc = false;
                isRequest = false;
                LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }
    
    private MyLocationListenner myListener = new MyLocationListenner();
    
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            // index is a position in the search result that built the overlay; the list is reset
            // to mPoiSearchResult in case a reverse geocode replaced it, and the row is
            // highlighted and scrolled into view.
            super.onPoiClick(index);
            isNeedSearch = false;
            selPosition = index;
            mAdapter.setData(mPoiSearchResult, true ); 
            mCenterLoc = mPoiSearchResult.get(selPosition).location;
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mCenterLoc));
            mListView.setSelection(selPosition);
            return true;
        }
    }
	
    public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("permission check error")) {
				Log.e("info", action);
			} else if (action.equals("network error")) {
				Toast.makeText(Activity_Address_Item_Map.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
   	///// 主地址选择返回到修改界面
   	///////////////////////////////////////////////////////////////////////////////////////////////////////////
   	private final int REQ_ADDRESS_MOD = 11;
   	@Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
   		// Cancelled or empty results are ignored and the user stays on the map; a matching result
   		// closes this screen with the edited address and the lat/lng saved at accept.
   		if (resultCode != RESULT_OK || data == null) return;
   		if (requestCode == REQ_ADDRESS_MOD) {
   			String address = data.getExtras().getString("address");
   			Intent i = new Intent();
   			i.putExtra("address", address);
   			i.putExtra("lat", lat);
			i.putExtra("lng", lng);
   			
   			overridePendingTransitionFinish(i);
   		}
   		
   		super.onActivityResult(requestCode, resultCode, data);
   	}
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	///// Adapter
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	class Adapter extends BaseAdapter {
		private ViewHolder holder = null;
		private List<PoiInfo> list = new ArrayList<PoiInfo>();
		private boolean isSearchResult = false;
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			// Returns null for an empty list; a position outside a non-empty list throws from
			// List.get.
			return list != null && list.size() != 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setData(List<PoiInfo> list, boolean isSearchResult) {
			// The list is kept by reference, so after a search the adapter and mPoiSearchResult
			// hold the same list.
			this.list = list;
			this.isSearchResult = isSearchResult;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_choose_address, parent,false);
				
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				holder.title = (TextView) convertView .findViewById(R.id.title);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.tags = (TextView) convertView.findViewById(R.id.tags);
				holder.layout = convertView.findViewById(R.id.layout);
				
				convertView.setTag(holder);
			} else holder = (ViewHolder) convertView.getTag();
			
			//填充数据
			PoiInfo bean = list.get(position);
			holder.title.setText(bean.name);
			holder.address.setText(bean.address);
			// Recycled rows keep their old styling, so every row is set either to the selected
			// look or back to the normal look.
			if (position == selPosition) {
				holder.layout.setBackgroundResource(R.drawable.util_edit_select);
				holder.check.setImageResource(R.drawable.round_selector_checked);
			}
			else {
				holder.layout.setBackgroundResource(R.drawable.util_edit_nor);
				holder.check.setImageResource(R.drawable.round_selector_normal);
			}
			
			if (isSearchResult) {
				holder.tags.setVisibility(View.VISIBLE);
				// Position 0 shows "1".
				holder.tags.setText(String.valueOf(position + 1));
			}
			else {
				holder.tags.setVisibility(View.GONE);
				holder.tags.setText("");
			}
			
			return convertView;
		}
		
		private final class ViewHolder {
			private TextView title, address, tags;
			private ImageView check;
			private View layout;
		}
	}

}
