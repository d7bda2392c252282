/*
 * Shows one car's reservation screens as two pages, a release fragment at 0 and a pending fragment
 * at 1, each given the car from the "CarInfo" intent extra. A radio group and the pager are kept
 * in step both ways: checking a radio moves the pager, and a finished swipe checks the matching
 * radio using the indices tracked in mPagerPre and mPagerNow.
 */
package com.jx885.coach.ui.ordercar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveDate;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.BaseFragment;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class Activity_OrderCar_Info extends BaseActivity {
	public static final String TAG = Activity_OrderCar_Info.class
			.getSimpleName();
	
	private ViewPager mViewPager;
	private UnderlinePageIndicator indicator;
	private RadioButton rbCompleted;
	private RadioButton rbPending;
	private PagerAdapter mAdapter;
	/**
	 * Previous and current page index; onPageSelected shifts them and onPageScrollStateChanged
	 * compares them once scrolling stops.
	 */
	private int mPagerPre = 0, mPagerNow = 0;
	
	private final int REQ_BROWSE = 21;
	final int MSG_COMPRESS = 21;
	final int MSG_SUCC = 22;

	/**
	 * Cached page fragments, created on first request in PagerAdapter.getItem and reused
	 * afterwards.
	 */
	private Fragment_OrderCar_Info_Release fOpen = null;
	private Fragment_OrderCar_Info_Pending fPending = null;

	/**
	 * Stays this default object when the intent has no extras, so the title below reads an empty
	 * bean's name.
	 */
	private BeanCarInfo mCarInfo = new BeanCarInfo();
	public BeanReserveDate mReserveTemplater = null;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ordercar_info);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mCarInfo = (BeanCarInfo) b.getSerializable("CarInfo");
			// Public, and null when the extras lack a "template" entry.
			mReserveTemplater = (BeanReserveDate) b.getSerializable("template");
		}
		super.onCreate(savedInstanceState);
		super.initActionbar();
		super.mActionBar.setText(mCarInfo.getName(), "");
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		rbCompleted = (RadioButton) findViewById(R.id.completed);
		rbPending = (RadioButton) findViewById(R.id.pending);
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.completed) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == R.id.pending) {
					mViewPager.setCurrentItem(1);
				}
			}
		});
	}

	@Override
	public void initData() {
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		indicator.setViewPager(mViewPager);
		indicator.setFades(false);
		// Set on the indicator, not the pager, because setViewPager makes the indicator the
		// pager's listener and it forwards page events here.
		indicator.setOnPageChangeListener(pagerChangeListener);
		// Checking the radio fires the group listener, which also selects page 0.
		rbCompleted.setChecked(true);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mPagerPre = mPagerNow;
			mPagerNow = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Example: swiping from page 0 to 1 sets mPagerPre 0 and mPagerNow 1 in
			// onPageSelected; at idle they differ, so rbPending is checked, and its
			// setCurrentItem(1) targets the page already shown.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (mPagerPre != mPagerNow) {
					Log.w("info", "上个页面：" + mPagerPre + ",当前页面：" + mPagerNow);
					if (mPagerNow == 0) {
						rbCompleted.setChecked(true);
					} else if (mPagerNow == 1) {
						rbPending.setChecked(true);
					}
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * Starts at 2, matching the two positions getItem handles.
		 */
		private int mCount = 2;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (position == 0) {
				// Reuses the cached fragment but resets its arguments with the current car on each
				// call.
				if (fOpen == null) {
					fOpen = new Fragment_OrderCar_Info_Release();
				}
				Bundle b = new Bundle();
				b.putSerializable("CarInfo", mCarInfo);
				fOpen.setArguments(b);
				fragment = fOpen;
			} else if (position == 1) {
				if (fPending == null) {
					fPending = new Fragment_OrderCar_Info_Pending();
				}
				Bundle b = new Bundle();
				b.putSerializable("CarInfo", mCarInfo);
				fPending.setArguments(b);
				fragment = fPending;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Accepts only 1 to 10; a request for 0 or 11 is ignored and triggers no refresh.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0 for every page, so no page gets an icon.
			return 0;
		}
	}
}
