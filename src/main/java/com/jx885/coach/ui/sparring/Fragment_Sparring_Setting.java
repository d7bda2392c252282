/*
 * A settings screen where a coach turns sparring on or off and edits price, subject two, subject
 * three, shuttle and teaching location, with the location shown on a Baidu map that cannot be
 * moved or zoomed. The coach record `user` comes from the "cache_user" cache or, if that is empty,
 * from the server through getUserInfo. Each edit goes through modUserInfo or modUserAddress, which
 * post to the server, replace `user` with the returned record, store it in UserKeeper and the
 * cache, and post a code to `handler`. The handler then updates the views, mostly by re-running
 * initDefData.
 */
package com.jx885.coach.ui.sparring;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.ui.Activity_Address_Item_Map;
import com.jx885.coach.ui.Activity_CoachMain;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilDialogInput;
import com.jx885.coach.view.UtilToast;

import java.util.HashMap;

public class Fragment_Sparring_Setting extends BaseFragment {
	public final static String TAG = Fragment_Sparring_Setting.class.getSimpleName();

	private Api_Common apiCom;
	private BeanCoach user = null;
	private ACache mACache;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Created once when the fragment is constructed and reused for every marker, then recycled in
	 * onDestroy.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin_show);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_sparring_setting);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		apiCom = new Api_Common(getActivity());
		mACache = ACache.get(getActivity());

		// apiCom and mACache are assigned before the super call, so they already exist for
		// anything the base class runs from there.
		super.onActivityCreated(savedInstanceState);
	}

	private View sparring_info_layout;
	private Button sparring_info_money;
	private CheckBox sparring_switch_cb, sparring_info_subject_2, sparring_info_subject_3, sparring_info_shuttle_cb;

	private View sparring_catalog_layout;
	private TextView sparring_catalog;
	private ProgressBar sparring_catalog_progress;

	private View sparring_info_location_layout;
	private TextView sparring_info_location;

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);

		sparring_info_layout = v.findViewById(R.id.sparring_info_layout);
		sparring_info_money = (Button) v.findViewById(R.id.sparring_info_money);
		sparring_switch_cb = (CheckBox) v.findViewById(R.id.sparring_switch_cb);
		sparring_info_subject_2 = (CheckBox) v.findViewById(R.id.sparring_info_subject_2);
		sparring_info_subject_3 = (CheckBox) v.findViewById(R.id.sparring_info_subject_3);
		sparring_info_shuttle_cb = (CheckBox) v.findViewById(R.id.sparring_info_shuttle_cb);

		sparring_catalog_layout = v.findViewById(R.id.sparring_catalog_layout);
		sparring_catalog = (TextView) v.findViewById(R.id.sparring_catalog);
		sparring_catalog_progress = (ProgressBar) v.findViewById(R.id.sparring_catalog_progress);

		sparring_switch_layout = v.findViewById(R.id.sparring_switch_layout);
		// The row and the checkbox both route here, but onClick sends opposite values for them,
		// because clicking the checkbox has already toggled it while clicking the row has not.
		sparring_switch_layout.setOnClickListener(this);
		v.findViewById(R.id.sparring_info_shuttle).setOnClickListener(this);
		sparring_info_subject_2.setOnClickListener(this);
		sparring_info_subject_3.setOnClickListener(this);
		sparring_info_shuttle_cb.setOnClickListener(this);
		sparring_info_money.setOnClickListener(this);
		sparring_switch_cb.setOnClickListener(this);

		// Inside Activity_CoachMain the sparring on/off row is not shown at all.
		if (getActivity() instanceof Activity_CoachMain) {
			sparring_switch_layout.setVisibility(View.GONE);
		}

		sparring_info_location_layout = v.findViewById(R.id.sparring_info_location_layout);
		sparring_info_location = (TextView) v.findViewById(R.id.sparring_info_location);
		mMapView = (MapView) v.findViewById(R.id.sparring_info_mapView);
		mBaiduMap = mMapView.getMap();
		
		sparring_info_location_layout.setOnClickListener(this);
		// Map gestures are turned off in initData, so a tap on the map or on a POI only opens the
		// address picker with the current coordinates.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				jumpToChooseAddress();
				return true;
			}

			@Override
			public void onMapClick(LatLng point) {
				jumpToChooseAddress();
			}
		});
		return v;
	}

	@Override
	public void initData() {
		// A cached user goes through the same handler message as a fresh fetch, so both paths draw
		// the screen through initDefData.
		user = (BeanCoach) mACache.getAsObject("cache_user");
		if (user == null) {
			getUserInfo();
		} else {
			handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC, user));
		}

		// 以比最大层级低 4 级的比例显示
		MapStatus mapStatus = new MapStatus.Builder().zoom(mBaiduMap.getMaxZoomLevel() - 4).build();
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		// Example: with a maximum zoom level of 21 the map opens at level 17.
		mBaiduMap.setMapStatus(statusUpdate);

		// With zoom, scroll and overlook gestures off, the map is a fixed preview of the saved
		// location.
		mMapView.showZoomControls(false);
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(false);
		mUiSettings.setScrollGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
	}

	@Override
	public void onPause() {
		// MapView needs the fragment's pause, resume and destroy events passed on to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// After this, markerIcon can no longer be used to draw a marker.
		markerIcon.recycle();
		super.onDestroy();
	}

	/**
	 * These are Message.what codes for `handler`. The value 11 here and REQ_CHOOSE_ADDRESS = 11
	 * belong to different channels, so they do not collide.
	 */
	private final int MSG_GETUSERINFO_SUCC = 11, MSG_GETUSERINFO_ERR = 14;
	private final int MSG_CLOSE_SUCC = 12, MSG_OPEN_SUCC = 13;

	/**
	 * A Handler built with no arguments uses the Looper of the thread that creates the fragment.
	 * Server callbacks post here so the views are updated on that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Opening or closing only sets the switch and toggles the three sections. Other results
			// re-run initDefData from the refreshed user.
			if (msg.what == MSG_CLOSE_SUCC) {
				sparring_switch_cb.setChecked(false);
				sparring_info_layout.setVisibility(View.GONE);
				sparring_catalog_layout.setVisibility(View.GONE);
				sparring_info_location_layout.setVisibility(View.GONE);
			} else if (msg.what == MSG_OPEN_SUCC) {
				sparring_switch_cb.setChecked(true);
				sparring_info_layout.setVisibility(View.VISIBLE);
				sparring_catalog_layout.setVisibility(View.VISIBLE);
				sparring_info_location_layout.setVisibility(View.VISIBLE);
			} else if (msg.what == MSG_GETUSERINFO_SUCC) {
				sparring_catalog_progress.setVisibility(View.GONE);
				sparring_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
				initDefData();
			} else if (msg.what == MSG_GETUSERINFO_ERR) {
				// On failure only the spinner is hidden and the title icon restored; the controls
				// keep whatever they showed before.
				sparring_catalog_progress.setVisibility(View.GONE);
				sparring_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
			}
			super.handleMessage(msg);
		};
	};

	private final int REQ_CHOOSE_ADDRESS = 11;

	@Override
	public void onClick(View v) {
		if (v == sparring_info_money) {
			// The dialog opens with the price currently on the button.
			new UtilDialogInput(getActivity(), "陪练价格", "1、请提供一个准确并有竞争力的价格，以吸引学员；\n2、计费标准为：每人每车每小时费用。", sparring_info_money.getText().toString(), 2, new UtilDialogInput.ResultEditOk() {
				@Override
				public void result(String text) {
					// A request is sent only when the text is non-empty and differs from
					// Common.double2string of the stored price, so confirming the unchanged value
					// does nothing.
					if (!TextUtils.isEmpty(text) && (null == user || !TextUtils.equals(text, Common.double2string(user.getPrice())))) {
						modUserInfo("price", text);
					}
				}
			}).show();
		} else if (v == sparring_info_subject_2) {
			// By the time onClick runs the checkbox has already toggled, so isChecked() is the new
			// state. If the save fails, the handler redraws from `user` and the box goes back to
			// its old state.
			modUserInfo("subjecttwo", sparring_info_subject_2.isChecked() ? "是" : "否");
		} else if (v == sparring_info_subject_3) {
			modUserInfo("subjectthree", sparring_info_subject_3.isChecked() ? "是" : "否");
		} else if (v == sparring_info_shuttle_cb) {
			modUserInfo("isjs", sparring_info_shuttle_cb.isChecked() ? "是" : "否");
		} else if (v.getId() == R.id.sparring_info_shuttle) {
			// A row click does not toggle the checkbox, so the value is inverted: a checked box
			// sends "否".
			modUserInfo("isjs", sparring_info_shuttle_cb.isChecked() ? "否" : "是");
		} else if (v.getId() == R.id.sparring_switch_cb) {
			modUserInfo("ispl", sparring_switch_cb.isChecked() ? "是" : "否");
		} else if (v == sparring_switch_layout) {
			modUserInfo("ispl", sparring_switch_cb.isChecked() ? "否" : "是");
		} else if (v == sparring_info_location_layout) {
			// Unlike jumpToChooseAddress, no coordinates or address are passed to the picker here.
			Intent intent = new Intent(getActivity(), Activity_Address_Item_Map.class);
			startActivityForResult(intent, REQ_CHOOSE_ADDRESS);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	private View sparring_switch_layout;

	private void jumpToChooseAddress() {
		// If `user` is null or a coordinate cannot be parsed, the exception is swallowed and the
		// picker receives 0 for that coordinate.
		double lat = 0, lng = 0;
		try {
			lat = Double.valueOf(user.getMap_wd());
			lng = Double.valueOf(user.getMap_jd());
		} catch (Exception e) {
		}

		Intent intent = new Intent(getActivity(), Activity_Address_Item_Map.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("address", user != null ? user.getAddress() : null);
		startActivityForResult(intent, REQ_CHOOSE_ADDRESS);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void getUserInfo() {
		// The spinner and the transparent title icon stay until the handler receives either the
		// SUCC or the ERR code.
		sparring_catalog_progress.setVisibility(View.VISIBLE);
		sparring_catalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_trans, 0, 0, 0);
		apiCom.Getuser(new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// Responses that arrive after the fragment has left its activity are dropped.
				if (getActivity() != null) {
					if (bean.isSuccess()) {
						Gson gson = new Gson();
						// A server response that parses to null is reported as
						// MSG_GETUSERINFO_ERR.
						user = gson.fromJson(bean.getData().toString(), BeanCoach.class);
						if (user != null) {
							// Storing the record in the cache lets the next initData skip the
							// network request.
							UserKeeper.keepUserInfo(getActivity(), user);
							mACache.put("cache_user", user);

							handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC, user));
						} else {
							handler.sendEmptyMessage(MSG_GETUSERINFO_ERR);
						}
					} else {
						handler.sendEmptyMessage(MSG_GETUSERINFO_ERR);
					}
				}
			}
		});
	}

	/**
	 * initDefData dereferences `user` without a check. Every path that sends MSG_GETUSERINFO_SUCC
	 * does so only after `user` has been set to a non-null value.
	 */
	private void initDefData() {
		// 根据是否开启陪练显示设置项
		if (TextUtils.isEmpty(user.getIspl()) || TextUtils.equals(user.getIspl(), "否")) {
			sparring_switch_cb.setChecked(false);
			sparring_catalog_layout.setVisibility(View.GONE);
			sparring_info_layout.setVisibility(View.GONE);
		} else {
			sparring_switch_cb.setChecked(true);
			sparring_catalog_layout.setVisibility(View.VISIBLE);
			sparring_info_layout.setVisibility(View.VISIBLE);
		}

		// A price of zero or less leaves the button empty, so the price dialog then opens empty.
		if (user.getPrice() <= 0) {
			sparring_info_money.setText("");
		} else {
			sparring_info_money.setText(Common.double2string(user.getPrice()));
		}

		// 科目二 科目三
		if (TextUtils.isEmpty(user.getSubjecttwo()) || TextUtils.equals(user.getSubjecttwo(), "否")) {
			sparring_info_subject_2.setChecked(false);
		} else {
			sparring_info_subject_2.setChecked(true);
		}

		if (TextUtils.isEmpty(user.getSubjectthree()) || TextUtils.equals(user.getSubjectthree(), "否")) {
			sparring_info_subject_3.setChecked(false);
		} else {
			sparring_info_subject_3.setChecked(true);
		}

		if (TextUtils.isEmpty(user.getIsjs()) || TextUtils.equals(user.getIsjs(), "否")) {
			sparring_info_shuttle_cb.setChecked(false);
		} else {
			sparring_info_shuttle_cb.setChecked(true);
		}

		// 计算地址
		double lat = 0, lng = 0;
		try {
			Log.v(TAG, user.getMap_wd() + "," + user.getMap_jd());
			// Latitude is read from getMap_wd and longitude from getMap_jd. Example: "30.5" and
			// "114.3" place the marker at (30.5, 114.3).
			lat = Double.valueOf(user.getMap_wd());
			lng = Double.valueOf(user.getMap_jd());
		} catch (Exception e) {
		}
		Log.d(TAG, lat + "," + lng);
		// Both coordinates must be positive before a marker is drawn. Otherwise the map and the
		// address label are set to INVISIBLE, which keeps their space in the layout.
		if (lat > 0 && lng > 0) {
			LatLng loc = new LatLng(lat, lng);
			// The map is cleared first, so only the current location's marker is ever shown.
			mBaiduMap.clear();
			OverlayOptions markerOverlay = new MarkerOptions().position(loc).icon(markerIcon).zIndex(9).draggable(true);
			mBaiduMap.addOverlay(markerOverlay);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(loc));

			sparring_info_location.setText(Common.doNullStr(user.getAddress()));
			mMapView.setVisibility(View.VISIBLE);
			sparring_info_location.setVisibility(View.VISIBLE);
		} else {
			mMapView.setVisibility(View.INVISIBLE);
			sparring_info_location.setVisibility(View.INVISIBLE);
		}
	}

	private void modUserInfo(final String key, final String values) {
		showProgDialog();
		apiCom.postjlsave(key, values, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				// The progress dialog is hidden on every response, before the visibility check.
				hideProgDialog();

				// Responses that arrive while the fragment is not visible change neither `user`
				// nor the views.
				if (isVisible()) {
					if (!bean.isSuccess()) {
						UtilToast.showErr(getActivity(), bean.getErrInfo());
						// Redraw the controls from the last saved user so they match the server.
						if (user != null) {
							handler.sendEmptyMessage(MSG_GETUSERINFO_SUCC);
						}
					} else {
						Gson gson = new Gson();
						// If the returned data parses to null, `user` becomes null and no message
						// is sent, so the screen keeps its old state.
						user = gson.fromJson(bean.getData().toString(), BeanCoach.class);
						if (user != null) {
							UserKeeper.keepUserInfo(getActivity(), user);
							mACache.put("cache_user", user);

							// For the sparring switch, the handler sets the switch and sections
							// from the value that was sent, not from the returned record. Any
							// other key redraws the whole screen.
							if (TextUtils.equals(key, "ispl")) {
								if (TextUtils.equals(values, "否")) {
									handler.sendEmptyMessage(MSG_CLOSE_SUCC);
								} else if (TextUtils.equals(values, "是")) {
									handler.sendEmptyMessage(MSG_OPEN_SUCC);
								}
							} else {
								handler.sendEmptyMessage(MSG_GETUSERINFO_SUCC);
							}
						}
					}
				}
			}
		});
	}

	private void modUserAddress(double lat, double lng, String address) {
		showProgDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		// Doubles are turned into strings by concatenation; for example 30.5 becomes "30.5".
		map.put("lat", lat + "");
		map.put("lng", lng + "");
		map.put("address", address);
		apiCom.postjlsave(map, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				hideProgDialog();

				if (isVisible()) {
					if (!bean.isSuccess()) {
						UtilToast.showErr(getActivity(), bean.getErrInfo());
					} else {
						Gson gson = new Gson();
						user = gson.fromJson(bean.getData().toString(), BeanCoach.class);
						if (user != null) {
							UserKeeper.keepUserInfo(getActivity(), user);
							mACache.put("cache_user", user);

							// The full redraw moves the marker to the new location and updates the
							// address label.
							handler.sendEmptyMessage(MSG_GETUSERINFO_SUCC);
						}
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results that carry data are handled, and super is called only in that case.
		if (resultCode == Activity.RESULT_OK && null != data) {
			switch (requestCode) {
			case REQ_CHOOSE_ADDRESS:
				// getDouble returns 0.0 if an extra is missing, and a 0.0 coordinate is still sent
				// to the server.
				double lat = data.getExtras().getDouble("lat");
				double lng = data.getExtras().getDouble("lng");
				String address = data.getExtras().getString("address");
				modUserAddress(lat, lng, address);
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
