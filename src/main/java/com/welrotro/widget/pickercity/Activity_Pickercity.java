/*
 * Lists every city in the area database for the user to pick from. initData loads the cities,
 * fills in missing pinyin, sorts them by pinyin and records where each initial letter first
 * appears. The main list has a header row for the located city, and the letter bar jumps to a
 * letter through that index. Typing in the search box filters the cities into a second list shown
 * in place of the main one. A single location fix fills the header. Picking any city finishes the
 * Activity with its name.
 */
package com.welrotro.widget.pickercity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jx885.coach.R;
import com.jx885.coach.bean.BeanArea;
import com.jx885.coach.db.DBHelper_Area;
import com.jx885.coach.util.PinYin;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewLetterList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * 选择城市：地区库（assets/city_master_simple.db）中的全部城市，按拼音首字母排列，可搜索，
 * 第一行是定位到的城市。选中后以 "city"（城市名）返回。
 */
public class Activity_Pickercity extends BaseActivity {

	private ListView mListView;
	private ListView mSearchList;
	private TextView tvNoResult;
	private EditText etSearch;
	private ViewLetterList letterListView;
	private TextView tvOverlay;
	private TextView tvLocateCity;
	private ProgressBar pbLocate;
	private LayoutInflater mInflater;

	/** 全部城市，按拼音排序 */
	private ArrayList<BeanArea> cityData = new ArrayList<BeanArea>();
	/** 搜索结果 */
	private ArrayList<BeanArea> searchData = new ArrayList<BeanArea>();
	/** 首字母 -> 该字母第一个城市在列表中的位置（不含表头） */
	private HashMap<String, Integer> sectionsIndexer = new HashMap<String, Integer>();

	private CityAdapter mAdapter;
	private CityAdapter mSearchAdapter;
	private LocationClient mLocClient;
	/**
	 * Stays null until a usable fix arrives. Until then, a tap on the header row does nothing.
	 */
	private String locateCity = null;
	/**
	 * Schedules hideOverlay; removeCallbacks in onDestroy clears anything still pending.
	 */
	private Handler handler = new Handler();
	private Runnable hideOverlay = new Runnable() {
		@Override
		public void run() {
			tvOverlay.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pickercity_activity);
		mInflater = LayoutInflater.from(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		mSearchList = (ListView) findViewById(R.id.search_result);
		tvNoResult = (TextView) findViewById(R.id.tv_noresult);
		etSearch = (EditText) findViewById(R.id.pickercity_edit_search);
		letterListView = (ViewLetterList) findViewById(R.id.MyLetterListView01);

		// 定位城市一行
		View head = mInflater.inflate(R.layout.pickercity_frist_list_item, mListView, false);
		tvLocateCity = (TextView) head.findViewById(R.id.lng_city);
		pbLocate = (ProgressBar) head.findViewById(R.id.pbLocate);
		tvLocateCity.setOnClickListener(this);
		// Added as a header that can't be selected, so item clicks don't fire for it; the located
		// city is chosen through tvLocateCity's own click listener. The header also moves every
		// list position down by one.
		mListView.addHeaderView(head, null, false);

		// 滑动字母条时屏幕中间显示的字母
		FrameLayout parent = (FrameLayout) mListView.getParent();
		// The overlay is added to the list's parent, which must be a FrameLayout for this cast, so
		// it floats over the list.
		tvOverlay = (TextView) mInflater.inflate(R.layout.pickercity_overlay, parent, false);
		parent.addView(tvOverlay);
	}

	@Override
	public void initData() {
		loadCities();

		mAdapter = new CityAdapter(cityData, true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition takes the header into account. The header's data is null, so
				// the instanceof check skips it.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof BeanArea) {
					returnCity(((BeanArea) item).getValue());
				}
			}
		});

		mSearchAdapter = new CityAdapter(searchData, false);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search list has no header, so the position indexes searchData directly.
				returnCity(searchData.get(position).getValue());
			}
		});

		letterListView.setDefTitle();
		letterListView.setOnTouchingLetterChangedListener(new ViewLetterList.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				tvOverlay.setText(s);
				tvOverlay.setVisibility(View.VISIBLE);
				// Each new letter pushes the hide back, so the overlay disappears one second after
				// the last letter change.
				handler.removeCallbacks(hideOverlay);
				handler.postDelayed(hideOverlay, 1000);
				if (sectionsIndexer.containsKey(s)) {
					// 列表第一行是定位表头
					mListView.setSelection(sectionsIndexer.get(s) + mListView.getHeaderViewsCount());
				}
			}
		});
		letterListView.invalidate();

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input made only of spaces counts as empty and brings
				// back the full list.
				search(s.toString().trim());
			}
		});

		startLocation();
	}

	@Override
	public void onClick(View v) {
		if (v == tvLocateCity && !TextUtils.isEmpty(locateCity)) {
			returnCity(locateCity);
		}
	}

	/** 从地区库读出全部城市（省下的第二级），按拼音排好并记下每个首字母的位置 */
	private void loadCities() {
		DBHelper_Area dbArea = new DBHelper_Area(this);
		cityData.clear();
		// Cities are read as the second level under each province and collected into one list
		// before sorting.
		for (BeanArea province : dbArea.selectProvinces()) {
			cityData.addAll(dbArea.selectCity(province.getID()));
		}
		for (BeanArea city : cityData) {
			if (TextUtils.isEmpty(city.getPinYin())) {
				// Fills in pinyin only where the database row has none, converting from the city
				// name.
				city.setPinYin(PinYin.getPinYin(city.getValue()));
			}
		}
		Collections.sort(cityData, new Comparator<BeanArea>() {
			@Override
			public int compare(BeanArea a, BeanArea b) {
				// Compares lower-cased with Locale.US, so case does not affect the order and the
				// locale's own casing rules are not used.
				return a.getPinYin().toLowerCase(Locale.US).compareTo(b.getPinYin().toLowerCase(Locale.US));
			}
		});
		sectionsIndexer.clear();
		for (int i = 0; i < cityData.size(); i++) {
			String alpha = getAlpha(cityData.get(i).getPinYin());
			// Since the list is sorted, the first index seen for a letter is where that letter's
			// group starts. Example: if positions 0–2 start with "A" and position 3 starts with
			// "B", the index holds A→0 and B→3.
			if (!sectionsIndexer.containsKey(alpha)) {
				sectionsIndexer.put(alpha, i);
			}
		}
	}

	/** 按城市名或拼音查询，空时回到全部城市 */
	private void search(String key) {
		if (TextUtils.isEmpty(key)) {
			mSearchList.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.VISIBLE);
			return;
		}
		String lower = key.toLowerCase(Locale.US);
		searchData.clear();
		for (BeanArea city : cityData) {
			// Matches when the name contains the key as typed, or when the pinyin starts with the
			// key regardless of case. Example: "bei" matches "beijing", and a single character of
			// the name matches by containment.
			if (city.getValue().contains(key) || city.getPinYin().toLowerCase(Locale.US).startsWith(lower)) {
				searchData.add(city);
			}
		}
		mSearchAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.GONE);
		letterListView.setVisibility(View.GONE);
		// An empty result hides both lists and shows the no-result text.
		mSearchList.setVisibility(searchData.isEmpty() ? View.GONE : View.VISIBLE);
		tvNoResult.setVisibility(searchData.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void returnCity(String city) {
		Intent i = new Intent();
		i.putExtra("city", city);
		overridePendingTransitionFinish(i);
	}

	/** 拼音首字母，大写；不是字母的归到 "#" */
	private static String getAlpha(String pinyin) {
		if (TextUtils.isEmpty(pinyin)) {
			return "#";
		}
		char c = Character.toUpperCase(pinyin.charAt(0));
		// Example: "chongqing" gives "C", while a pinyin that starts with a digit or symbol gives
		// "#".
		return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
	}

	/** 定位当前城市 */
	private void startLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix that arrives after the Activity has started finishing is ignored, so views
				// are not touched.
				if (isFinishing()) {
					return;
				}
				pbLocate.setVisibility(View.GONE);
				// Only a GPS or network fix with a non-empty city name is used; anything else
				// shows the failure text.
				if (location != null
						&& (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation)
						&& !TextUtils.isEmpty(location.getCity())) {
					locateCity = location.getCity();
					tvLocateCity.setText(locateCity);
				} else {
					tvLocateCity.setText("定位失败");
				}
				// Stopped after the first result, so the header is filled only once.
				mLocClient.stop();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// Address lookup is requested so that getCity has a value to return.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		handler.removeCallbacks(hideOverlay);
		super.onDestroy();
	}

	/**
	 * Holds the list by reference, so after search refills searchData, notifyDataSetChanged is
	 * enough to show the new results.
	 */
	private class CityAdapter extends BaseAdapter {
		private ArrayList<BeanArea> data;
		/** 是否在每个字母的第一个城市上显示该字母 */
		private boolean showAlpha;

		CityAdapter(ArrayList<BeanArea> data, boolean showAlpha) {
			this.data = data;
			this.showAlpha = showAlpha;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).getID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pickercity_list_item, parent, false);
			}
			BeanArea city = data.get(position);
			TextView tvAlpha = (TextView) convertView.findViewById(R.id.alpha);
			((TextView) convertView.findViewById(R.id.name)).setText(city.getValue());
			String alpha = getAlpha(city.getPinYin());
			// A row starts a letter group when it is the first row or its letter differs from the
			// row above. Example: "baoding" after "anshan" shows "B".
			boolean first = position == 0 || !alpha.equals(getAlpha(data.get(position - 1).getPinYin()));
			if (showAlpha && first) {
				tvAlpha.setText(alpha);
				tvAlpha.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly because a reused view may still show the letter from an
				// earlier row.
				tvAlpha.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
