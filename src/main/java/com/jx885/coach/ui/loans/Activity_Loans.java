/*
 * Shows a loans list in a swipeable pager with five radio-button tabs and a search action.
 * Checking a tab moves the pager to the matching index. When a swipe settles on a different page,
 * the page listener checks the matching tab, using the shared mPagerPre and mPagerNow fields, so
 * tabs and pages stay in step. Each page is a Fragment_Loans_List built by the inner adapter,
 * whose page count starts at 1. The action-bar search opens a dialog and, for a non-empty keyword,
 * starts Activity_Loans_Search with it.
 */
package com.jx885.coach.ui.loans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogSearch;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewActionBar;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class Activity_Loans extends BaseActivity {
	public static final String TAG = Activity_Loans.class.getSimpleName();

	private ViewPager mViewPager;
	private UnderlinePageIndicator indicator;
	private PagerAdapter mAdapter;

	private RadioButton rbStatus0;
	private RadioButton rbStatus1;
	private RadioButton rbStatus2;
	private RadioButton rbStatus3;
	private RadioButton rbStatus4;

	// 当前和之前的item
	private int mPagerPre = 0;
	private int mPagerNow = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loans);
		super.onCreate(savedInstanceState);
		
		super.initActionbar();
		
		// The right action-bar slot shows a search icon with no text. An empty dialog result is
		// dropped and the user stays on this screen.
		mActionBar.setRightText(R.drawable.ic_action_search_white, null);
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				new DialogSearch(Activity_Loans.this, new DialogSearch.ResultEditOk() {
					@Override
					public void result(String value) {
						if(!TextUtils.isEmpty(value)){
							// 转到搜索页
							Intent intent = new Intent(Activity_Loans.this, Activity_Loans_Search.class);
							intent.putExtra("searchField", value);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						}
					}
				}).show();
			}
		});
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		
		rbStatus0 = (RadioButton) findViewById(R.id.indicator_status_0);
		rbStatus1 = (RadioButton) findViewById(R.id.indicator_status_1);
		rbStatus2 = (RadioButton) findViewById(R.id.indicator_status_2);
		rbStatus3 = (RadioButton) findViewById(R.id.indicator_status_3);
		rbStatus4 = (RadioButton) findViewById(R.id.indicator_status_4);
		
		RadioGroup radioStatus = (RadioGroup) findViewById(R.id.radioGroup);
		radioStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab id maps to pager index 0 to 4. ViewPager clamps an index past the
				// adapter's last page, so with the default count of 1 every tab lands on page 0.
				if(checkedId == R.id.indicator_status_0){
					mViewPager.setCurrentItem(0);
				}
				else if(checkedId == R.id.indicator_status_1){
					mViewPager.setCurrentItem(1);
				}
				else if(checkedId == R.id.indicator_status_2){
					mViewPager.setCurrentItem(2);
				}
				else if(checkedId == R.id.indicator_status_3){
					mViewPager.setCurrentItem(3);
				}
				else if(checkedId == R.id.indicator_status_4){
					mViewPager.setCurrentItem(4);
				}
			}
		});
	}

	@Override
	public void initData() {
		// notifyDataSetChanged right after setAdapter makes the pager read getCount again, which
		// is 1 until setCount is called.
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// The indicator registers itself as the pager's page listener, so pagerChangeListener is
		// handed to the indicator, which forwards each page event to it.
		indicator.setViewPager(mViewPager);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(pagerChangeListener);

		// Checking the first tab fires the group listener, which also selects page 0, so tab and
		// page agree from the start.
		rbStatus0.setChecked(true);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Records the page before and after each selection, and syncs the tabs only once scrolling
	 * stops, so the checked tab changes once per finished swipe rather than during it.
	 */
	public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
			mPagerPre = mPagerNow;
			mPagerNow = pos;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Example: a swipe from page 0 to 1 leaves mPagerPre at 0 and mPagerNow at 1. At
				// SCROLL_STATE_IDLE they differ, so rbStatus1 is checked, and its group listener
				// then requests page 1, which is already current.
				if (mPagerPre != mPagerNow) {

					if (mPagerNow == 0) {// 第一页
						rbStatus0.setChecked(true);
					} else if (mPagerNow == 1) {// 第二页
						rbStatus1.setChecked(true);
					} else if (mPagerNow == 2) {// 第3页
						rbStatus2.setChecked(true);
					} else if (mPagerNow == 3) {// 第4页
						rbStatus3.setChecked(true);
					} else if (mPagerNow == 4) {// 第5页
						rbStatus4.setChecked(true);
					} 

				}
			}
		}
	};

	private final int REQ_BROWSE = 21;
	final int MSG_COMPRESS = 21;
	final int MSG_SUCC = 22;
	/**
	 * Has no message cases of its own, so every message falls through to the default Handler
	 * handling.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Results reach the base class only when they are RESULT_OK and carry an Intent. Cancelled or
	 * empty results stop here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && data != null){
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/**
	 * 滚动条适配器
	 */
	class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		/**
		 * Page count, changed only by setCount, which accepts 1 to 10. For example, setCount(5)
		 * gives five pages, while 0 or 11 is ignored and the count stays as it was.
		 */
		private int mCount = 1;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
			// the position yet. Every position gets the same arguments: showType -1 and no search
			// keyword.
			Fragment_Loans_List f = new Fragment_Loans_List();
			Bundle bd = new Bundle();
			bd.putInt("showType", -1);
			f.setArguments(bd);
			return f;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

	}

}
