/*
 * Pages through the users booked into one reservation slot, one Fragment_Ordercar_User per user,
 * and reports back how many were deleted. The slot id, time range and user list come from the
 * launching intent, and PagerAdapter builds each page from userData. DelPosition removes users and
 * counts them in delUserCount. Either that method, on its last user, or the back key returns
 * delUserCount and ReserveDateId as the result.
 */
package com.jx885.coach.ui.ordercar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ScrollViewCompatViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class Activity_OrderCar_Info_User extends BaseActivity {

	public static final String TAG = Activity_OrderCar_Info_User.class.getSimpleName();

	private ArrayList<BeanReserveUser> userData = new ArrayList<BeanReserveUser>();
	private String BeginTime;
	private String EndTime;

	private TextView tvTimeArea;

	private ScrollViewCompatViewPager mViewPager;
	private PageIndicator mIndicator;
	private PagerAdapter mAdapter;
	private int ReserveDateId;

	/**
	 * Number of users removed so far; it is both part of the result and part of each page id, so
	 * it must change on every removal.
	 */
	private int delUserCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_ordercar_info_user);

		// The extras are read before super.onCreate, so initData can already use the time range
		// and user list.
		Bundle b = getIntent().getExtras();
		if (null != b) {
			ReserveDateId = b.getInt("ReserveDateId");
			BeginTime = b.getString("BeginTime");
			EndTime = b.getString("EndTime");
			userData = (ArrayList<BeanReserveUser>) b.getSerializable("data");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mViewPager = (ScrollViewCompatViewPager) findViewById(R.id.viewpager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		tvTimeArea = (TextView) findViewById(R.id.timeArea);
	}

	@Override
	public void initData() {
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		tvTimeArea.setText(BeginTime + " - " + EndTime);

		// The indicator is bound after the adapter is set, so it reads the page count from the
		// adapter.
		mIndicator.setViewPager(mViewPager);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Deleting the last remaining user finishes the screen without removing it from userData,
	 * reporting delUserCount plus one; with 3 users, two deletions give 1 and then 2, and a third
	 * closes with 3.
	 */
	public void DelPosition(int position) {

		// Removing the only remaining user closes the screen at once with the total count deleted.
		if (userData.size() == 1) {

			Intent i = new Intent();
			i.putExtra("delUserCount", delUserCount + 1);
			i.putExtra("ReserveDateId", ReserveDateId);
			setResult(Activity.RESULT_OK, i);
			Activity_OrderCar_Info_User.this.finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_up_out);
		} else {

			delUserCount++;
			userData.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}

	class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment_Ordercar_User f = new Fragment_Ordercar_User();
			Bundle b = new Bundle();
			// position is passed along with the user, and it stays valid only because every page
			// is rebuilt after a removal.
			b.putSerializable("data", userData.get(position));
			b.putInt("position", position);
			f.setArguments(b);
			return f;
		}

		@Override
		public int getCount() {
			return userData.size();
		}

		@Override
		public long getItemId(int position) {
			// Pages built before a deletion get new ids so they are rebuilt with current indexes.
			return ((long) delUserCount << 32) + position;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged discard the existing pages, so the
			// pages after a removed user shift down. For example, with 3 users, deleting position
			// 1 leaves 2 pages whose ids become 2^32 and 2^32+1.
			return POSITION_NONE;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns true after finishing, so the default back handling does not also run.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent i = new Intent();
			i.putExtra("delUserCount", delUserCount);
			i.putExtra("ReserveDateId", ReserveDateId);
			setResult(Activity.RESULT_OK, i);
			Activity_OrderCar_Info_User.this.finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_up_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
