/*
 * Loads the coach's cars and shows one tab per car, each page a user-list fragment for today.
 * onResume and the retry button call getCarData, whose API callback posts one of three messages to
 * handler. The handler either shows an error state or calls readData, which totals the
 * reservations passed in the intent per car and refills carData. carData is the one list the inner
 * adapter reads, so it is changed in place and the adapter and indicator are then notified.
 */
package com.jx885.coach.ui.ordercar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveList;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Activity_OrderCar_DoDay extends BaseActivity {
	public static final String TAG = Activity_OrderCar_DoDay.class
			.getSimpleName();

	private ViewPager pager;
	private TabPageIndicator indicator;
	private CarPagerAdapter adapter;
	/**
	 * The inner adapter's getCount, getPageTitle and getItem all index this list, so it must be
	 * mutated in place, never reassigned.
	 */
	private ArrayList<BeanCarInfo> carData = new ArrayList<BeanCarInfo>();
	/**
	 * Reservations from the "data" intent extra; stays null when the extras hold no such key,
	 * which readData checks.
	 */
	private ArrayList<BeanReserveList> mResDodayData = new ArrayList<BeanReserveList>();
	private HashMap<String, BeanReserveList> mResUserCount = new HashMap<String, BeanReserveList>();
	private ProgressBar mProgressBar;
	private TextView errTvInfo;
	private Button errBtnReply;

	private Api_OrderCar api = new Api_OrderCar(this);

	private final int REQ_BROWSE = 21;
	/**
	 * Codes for handler: ERR1 means the request failed and offers a retry, ERR2 means no cars came
	 * back and offers adding one, SUCC carries the parsed car list.
	 */
	final int MSG_GETCAR_ERR1 = 21;
	final int MSG_GETCAR_ERR2 = 22;
	final int MSG_GETCAR_SUCC = 23;

	/**
	 * Created on the main thread, so API results posted here change the views on that thread,
	 * whatever thread runs the callback.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETCAR_ERR1:
				mProgressBar.setVisibility(View.GONE);
				indicator.setVisibility(View.INVISIBLE);
				pager.setVisibility(View.INVISIBLE);
				errBtnReply.setVisibility(View.VISIBLE);
				errBtnReply.setText("重试");
				errTvInfo.setVisibility(View.VISIBLE);
				errTvInfo.setText((String) msg.obj);
				break;
			case MSG_GETCAR_ERR2:
				mProgressBar.setVisibility(View.GONE);
				indicator.setVisibility(View.INVISIBLE);
				pager.setVisibility(View.INVISIBLE);
				errBtnReply.setVisibility(View.VISIBLE);
				// The button label doubles as state: onClick compares against this exact text to
				// choose between opening the add-car screen and retrying.
				errBtnReply.setText("立即添加");
				errTvInfo.setVisibility(View.VISIBLE);
				errTvInfo.setText((String) msg.obj);
				break;
			case MSG_GETCAR_SUCC:
				readData((ArrayList<BeanCarInfo>) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordercar_doday);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mResDodayData = (ArrayList<BeanReserveList>) b
					.getSerializable("data");
		}
		super.onCreate(savedInstanceState);
		super.initActionbar();
	}

	@Override
	public void initView() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		errTvInfo = (TextView) findViewById(R.id.err_text_msg);
		errBtnReply = (Button) findViewById(R.id.err_btn_reply);
		errBtnReply.setOnClickListener(this);
	}

	@Override
	public void initData() {
		adapter = new CarInfoUserListAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		if (v == errBtnReply) {
			// Only the label set for MSG_GETCAR_ERR2 opens the add screen; any other label reloads
			// the cars.
			if (TextUtils.equals(errBtnReply.getText().toString(), "立即添加")) {
				Intent i = new Intent(this, Activity_OrderCar_CarInfo_Add.class);
				this.startActivity(i);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else {
				getCarData();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the add-car screen shows a newly added car.
		getCarData();
	}

	private void getCarData() {
		mProgressBar.setVisibility(View.VISIBLE);
		errBtnReply.setVisibility(View.GONE);
		errTvInfo.setVisibility(View.GONE);
		indicator.setVisibility(View.INVISIBLE);
		pager.setVisibility(View.INVISIBLE);

		api.GetCarinfo(false, UserKeeper.getUserId(this), new ApiRequest() {

			@Override
			public void onResult(BeanRequest bean) {
				// A failed request posts ERR1 with the server's error text; data that is not a
				// JSONArray, or parses to null or an empty list, posts ERR2; only a non-empty list
				// posts SUCC.
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR1,
							bean.getErrInfo()));
				} else {
					if (!(bean.getData() instanceof JSONArray)) {
						handler.sendMessage(handler.obtainMessage(
								MSG_GETCAR_ERR2, "没有车辆信息"));
					} else {
						// The anonymous TypeToken subclass keeps the element type so Gson builds
						// BeanCarInfo objects.
						Type listType = new TypeToken<ArrayList<BeanCarInfo>>() {
						}.getType();
						ArrayList<BeanCarInfo> list = new Gson().fromJson(
								bean.getData().toString(), listType);
						if (list != null && list.size() > 0) {
							handler.sendMessage(handler.obtainMessage(
									MSG_GETCAR_SUCC, list));
						} else {
							handler.sendMessage(handler.obtainMessage(
									MSG_GETCAR_ERR2, "没有车辆信息"));
						}
					}
				}
			}
		});
	}

	private void readData(ArrayList<BeanCarInfo> list) {
		// Groups the passed reservations by car key "car_" + carId. A copy of the first entry for a
		// car is stored, and later entries are summed into that same copy. Example: car 5 with
		// 2/4 and then 1/4 (current/limit) gives car_5 → 3/8.
		mResUserCount.clear();
		if (mResDodayData != null) {
			for (BeanReserveList bean : mResDodayData) {
				String key = "car_" + bean.getCarId();
				if (mResUserCount.containsKey(key)) {
					mResUserCount.get(key).setCurReserveCount(
							mResUserCount.get(key).getCurReserveCount()
									+ bean.getCurReserveCount());
					mResUserCount.get(key).setLimitUserCount(
							mResUserCount.get(key).getLimitUserCount()
									+ bean.getLimitUserCount());
				} else {
					// The JSON round trip makes a separate object, so the sums above change this
					// copy and not the entry in mResDodayData.
					mResUserCount.put(key, new Gson().fromJson(
							new Gson().toJson(bean), BeanReserveList.class));
				}
			}
		}
		// Called before carData is replaced, so the adapter receives the previous list and the new
		// one.
		adapter.carsLoaded(carData, list);
		carData.clear();
		carData.addAll(list);

		mProgressBar.setVisibility(View.GONE);
		indicator.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		errBtnReply.setVisibility(View.GONE);
		errTvInfo.setVisibility(View.GONE);

		// Notified after the refill: the adapter so getCount reports the new size, the indicator
		// so its tabs are rebuilt from getPageTitle.
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without RESULT_OK or without data are dropped and never reach the base class.
		if (resultCode == Activity.RESULT_OK && data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	class CarInfoUserListAdapter extends CarPagerAdapter {

		public CarInfoUserListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment per call, passing the car at this position and today's date as
			// yyyy-MM-dd text.
			Fragment_Ordercar_UserList f = new Fragment_Ordercar_UserList();
			Bundle b = new Bundle();
			b.putSerializable("CarInfo", carData.get(position));
			b.putString("date", new SimpleDateFormat("yyyy-MM-dd")
					.format(System.currentTimeMillis()));
			f.setArguments(b);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return carData.get(position).getName();
		}

		@Override
		public int getCount() {
			return carData.size();
		}
	}
}
