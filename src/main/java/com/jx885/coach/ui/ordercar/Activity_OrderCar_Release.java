/*
 * Shows the coach's cars as tabs in a ViewPager with a TabPageIndicator, one release fragment per
 * car, and reloads the car list from the server each time the screen resumes. getCarData hides the
 * content, shows the progress bar and calls the API. Its callback posts a message to handler,
 * which either shows an error with a retry or add button or hands the list to readData. readData
 * refills carData, which the adapter reads for its page count, titles and fragment arguments, so
 * carData must be replaced before the adapter is notified.
 */
package com.jx885.coach.ui.ordercar;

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
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 
 * @ClassName: Activity_OrderCar_Release
 * @Description:约车-发约车单
 */
public class Activity_OrderCar_Release extends BaseActivity {
	public static final String TAG = Activity_OrderCar_Release.class.getSimpleName();

	private ViewPager pager;
	private TabPageIndicator indicator;
	private CarPagerAdapter adapter;
	private ProgressBar mProgressBar;
	private TextView errTvInfo;
	private Button errBtnReply;

	private ArrayList<BeanCarInfo> carData = new ArrayList<>();// 本地持有的车辆信息， 用于给Fragment传值

	private Api_OrderCar api = new Api_OrderCar(this);

	/**
	 * Set from the "type" extra of a result from either car screen; the value 1 makes the next
	 * readData jump to the last tab.
	 */
	private int req_type = 0;

	/**
	 * Request code shared by the add-car screen and the car-info screen, so both results are
	 * handled the same way.
	 */
	private final int REQ_ADDCAR = 21;

	final int MSG_GETCAR_ERR1 = 21;
	final int MSG_GETCAR_ERR2 = 22;
	final int MSG_GETCAR_SUCC = 23;

	/**
	 * Built together with the activity, so every view change after a load runs on the thread that
	 * created the activity.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Loading failed: the button reads "重试", which onClick treats as a reload.
			case MSG_GETCAR_ERR1:
				mProgressBar.setVisibility(View.GONE);
				indicator.setVisibility(View.INVISIBLE);
				pager.setVisibility(View.INVISIBLE);
				errBtnReply.setVisibility(View.VISIBLE);
				errBtnReply.setText("重试");
				errTvInfo.setVisibility(View.VISIBLE);
				errTvInfo.setText((String) msg.obj);
				break;

			// No cars: the button reads "立即添加", which onClick matches to open the add-car screen.
			case MSG_GETCAR_ERR2:
				mProgressBar.setVisibility(View.GONE);
				indicator.setVisibility(View.INVISIBLE);
				pager.setVisibility(View.INVISIBLE);
				errBtnReply.setVisibility(View.VISIBLE);
				errBtnReply.setText("立即添加");
				errTvInfo.setVisibility(View.VISIBLE);
				errTvInfo.setText((String) msg.obj);
				break;

			case MSG_GETCAR_SUCC:
				readData((ArrayList<BeanCarInfo>) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 以下从复写类方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist while the base
		// onCreate runs.
		setContentView(R.layout.activity_ordercar_release);
			
		
		super.onCreate(savedInstanceState);
		super.setTransStatubar();
	}

	/** 初始化控件 */
	@Override
	public void initView() {
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.actionbar_carinfo).setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		errTvInfo = (TextView) findViewById(R.id.err_text_msg);
		errBtnReply = (Button) findViewById(R.id.err_btn_reply);

		errBtnReply.setOnClickListener(this);

	}

	@Override
	public void initData() {
		// 初始化 Fragment 数据
		adapter = new CarInfoUserListAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);

	}

	@Override
	public void onClick(View v) {

		if (v == errBtnReply) {
			// The action is chosen by the button's visible label, so this text must match the
			// label set for MSG_GETCAR_ERR2 exactly.
			if (TextUtils.equals(errBtnReply.getText().toString(), "立即添加")) {
				Intent i = new Intent(Activity_OrderCar_Release.this, Activity_OrderCar_CarInfo_Add.class);
				startActivityForResult(i, REQ_ADDCAR);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} else {
				getCarData();
			}
		} else if (v.getId() == R.id.actionbar_back) {
			overridePendingTransitionFinish();

		} else if (v.getId() == R.id.actionbar_carinfo) {

			Intent i = new Intent(Activity_OrderCar_Release.this, Activity_OrderCar_CarInfo.class);
			startActivityForResult(i, REQ_ADDCAR);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs on return from either car screen; onActivityResult is delivered before
		// onResume, so req_type is already set when this load finishes.
		getCarData();
	}

	// 获取车辆信息
	private void getCarData() {
		mProgressBar.setVisibility(View.VISIBLE);
		errBtnReply.setVisibility(View.GONE);
		errTvInfo.setVisibility(View.GONE);
		indicator.setVisibility(View.INVISIBLE);
		pager.setVisibility(View.INVISIBLE);

		api.GetCarinfo(false, UserKeeper.getUserId(this), new ApiRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(BeanRequest bean) {
				// A failed request shows the server's text; a success that is not a JSONArray, or
				// an empty array, is treated as "no cars".
				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR1, bean.getErrInfo()));
				} else if (bean.getData() instanceof JSONArray) {
					Type listType = new TypeToken<ArrayList<BeanCarInfo>>() {
					}.getType();
					ArrayList<BeanCarInfo> list = new Gson().fromJson(
							bean.getData().toString(), listType);
					if (list != null && list.size() > 0) {
						handler.sendMessage(handler.obtainMessage(MSG_GETCAR_SUCC, list));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR2, getString(R.string.ordercar_addcar_nocall_tips)));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR2, getString(R.string.ordercar_addcar_nocall_tips)));
				}
			}
		});
	}

	/**
	 * Pages are built from carData on demand, so count, titles and fragments always follow its
	 * current contents.
	 */
	class CarInfoUserListAdapter extends CarPagerAdapter {

		public CarInfoUserListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment_OrderCar_Info_Release f = new Fragment_OrderCar_Info_Release();
			Bundle b = new Bundle();
			b.putSerializable("CarInfo", carData.get(position));
			// showType 0 is passed to every fragment this adapter creates.
			b.putInt("showType", 0);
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

	// 重组数据
	private void readData(ArrayList<BeanCarInfo> list) {
		// carsLoaded is handed the old contents of carData before they are replaced by the new
		// list.
		adapter.carsLoaded(carData, list);
		carData.clear();
		carData.addAll(list);
		mProgressBar.setVisibility(View.GONE);
		indicator.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		errBtnReply.setVisibility(View.GONE);
		errTvInfo.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		// A one-time jump: with 3 cars the pager goes to index 2, and req_type is reset so later
		// reloads do not jump again.
		if (req_type == 1) {
			req_type = 0;
			pager.setCurrentItem(list.size() - 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, or with no data, are ignored, and super is not called for
		// them.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if (requestCode == REQ_ADDCAR) {
				req_type = data.getIntExtra("type", 0);

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
