/*
 * Shows a coach's students on four swipeable tabs, each a Fragment_Students given a status code,
 * with a radio group as the tab bar and an underline indicator. A tap on a radio button moves the
 * ViewPager, and a finished swipe checks the matching radio button, so the two stay in step
 * through the page-change listener. The starting tab comes from the "showType" extra, which is
 * read on create and again on each new intent. On resume a stored count of new students decides
 * whether the pending tab's badge shows.
 */
package com.jx885.coach.ui.user;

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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jx885.coach.R;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseActivity;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class Activity_Students extends BaseActivity {
	public static final String TAG = Activity_Students.class.getSimpleName();
	
	private ViewPager 			mViewPager;
	private PagerAdapter 		mAdapter;
	private UnderlinePageIndicator		indicator;

	private RadioButton rbCompleted, rbPending, rbFinish, rbRefuse;
	public ImageView imgPendingNew;
	
	private int mPagerPre = 0, mPagerNow = 0;
	
	/**
	 * Fragments are kept here once created, so getItem hands back the same instance for a tab;
	 * each stays null until its tab is first built.
	 */
	private Fragment_Students fCompleted = null, fPending = null, fFinish = null, fRefuse = null;
	
	// 学员状态： 0=待处理，1=已完成，2=已拒绝，3=已结束
	public static final int JUMP_TO_COMPLETED = 1;
	/**
	 * These extra codes differ from the status codes above: extra 2 selects pager index 1, whose
	 * fragment gets status 0 (pending).
	 */
	public static final int JUMP_TO_PENDING = 2;
	public static final int JUMP_TO_FINISH = 3;
	public static final int JUMP_TO_REFUSE = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and jumpToFragment runs only after it because
		// it uses the pager and radio buttons that initView looks up.
		setContentView(R.layout.activity_students);
		super.onCreate(savedInstanceState);
		
		super.initActionbar();
		
		jumpToFragment(this.getIntent().getExtras());
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		indicator =(UnderlinePageIndicator)findViewById(R.id.indicator);
		
		rbCompleted = (RadioButton)findViewById(R.id.completed);
		rbPending = (RadioButton)findViewById(R.id.pending);
		rbFinish = (RadioButton)findViewById(R.id.finish);
		rbRefuse = (RadioButton)findViewById(R.id.refuse);
		imgPendingNew = (ImageView)findViewById(R.id.pending_new);

		((RadioGroup)findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio buttons map to pager indexes 0 to 3 in this order; the page listener's
				// idle case holds the reverse mapping.
				if(checkedId == R.id.completed)
					mViewPager.setCurrentItem(0);
				else if(checkedId == R.id.pending)
					mViewPager.setCurrentItem(1);
				else if(checkedId == R.id.finish)
					mViewPager.setCurrentItem(2);
				else if(checkedId == R.id.refuse)
					mViewPager.setCurrentItem(3);
			}
		});
	}

	@Override
	public void initData() {
		
		mAdapter = new PagerAdapter(getSupportFragmentManager());
		
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// The indicator is bound only after the adapter is set, because it reads its pages from
		// the ViewPager's adapter.
		indicator.setViewPager(mViewPager);
        indicator.setFades(false);
        // The listener goes on the indicator rather than the pager, because the indicator takes
        // the pager's own listener slot and forwards page events.
        indicator.setOnPageChangeListener(pagerChangeListener);
        
	}
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A stored count above 0 shows the new-student badge on the pending tab; 0, the default
		// when nothing is stored, hides it.
		int stuUnNum = UtilPref.getPreference(this, "new_ordercar_stu", 0);
		if(stuUnNum>0)
			imgPendingNew.setVisibility(View.VISIBLE);
		else
			imgPendingNew.setVisibility(View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent for an already running activity re-selects the tab from its extras.
		jumpToFragment(intent.getExtras());
		super.onNewIntent(intent);
	}

	/**
	 * Missing extras, or any code outside 1 to 4, fall back to the completed tab; a missing
	 * "showType" reads as 0. Example: showType 4 checks the refuse button and shows page 3.
	 */
	private void jumpToFragment(Bundle b){
		if(b!=null){
			int showType = b.getInt("showType");
			
			if(showType == JUMP_TO_COMPLETED){
				rbCompleted.setChecked(true);
				mViewPager.setCurrentItem(0);
			}else if(showType == JUMP_TO_PENDING){
				rbPending.setChecked(true);
				mViewPager.setCurrentItem(1);
			}else if(showType == JUMP_TO_FINISH){
				rbFinish.setChecked(true);
				mViewPager.setCurrentItem(2);
			}else if(showType == JUMP_TO_REFUSE){
				rbRefuse.setChecked(true);
				mViewPager.setCurrentItem(3);
			}else{
				rbCompleted.setChecked(true);
				mViewPager.setCurrentItem(0);
			}
		}else{
			rbCompleted.setChecked(true);
			mViewPager.setCurrentItem(0);
		}
	}
	
	public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the previous and current page so the idle case can tell whether a swipe
			// changed pages.
			mPagerPre = mPagerNow;
			mPagerNow = position;
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					// The radio button is checked only once scrolling settles. Example: a swipe
					// from page 0 to 2 leaves mPagerPre 0 and mPagerNow 2, so rbFinish is checked;
					// its listener then asks the pager for page 2, where it already is.
					if(mPagerPre != mPagerNow){
						//滑动结束，同步选中的标签
						Log.w("info", "上个页面："+mPagerPre+",当前页面："+mPagerNow);
						if(mPagerNow == 0)
							rbCompleted.setChecked(true);
						else if(mPagerNow == 1)
							rbPending.setChecked(true);
						else if(mPagerNow == 2)
							rbFinish.setChecked(true);
						else if(mPagerNow == 3)
							rbRefuse.setChecked(true);
					}
					break;
				}
		}
	};

	class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * Four tabs by default; setCount accepts only 1 to 10 and then refreshes the pager.
		 */
		private int mCount = 4;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each position reuses or creates its fragment and gives it fresh arguments carrying a
			// status code: position 0 gets 1 (completed), 1 gets 0 (pending), 2 gets 3 (ended), 3
			// gets 2 (refused). Any other position returns null.
			Fragment fmtRet = null;
			
			if(position==0){
				if(fCompleted==null) fCompleted = new Fragment_Students();
				Bundle b = new Bundle();
				b.putInt("showType", 1);
				fCompleted.setArguments(b);
				fmtRet = fCompleted;
			}else if(position==1){
				if(fPending==null) fPending = new Fragment_Students();
				Bundle b = new Bundle();
				b.putInt("showType", 0);
				fPending.setArguments(b);
				fmtRet = fPending;
			}else if(position==2){
				if(fFinish==null) fFinish = new Fragment_Students();
				Bundle b = new Bundle();
				b.putInt("showType", 3);
				fFinish.setArguments(b);
				fmtRet = fFinish;
			}else if(position==3){
				if(fRefuse==null) fRefuse = new Fragment_Students();
				Bundle b = new Bundle();
				b.putInt("showType", 2);
				fRefuse.setArguments(b);
				fmtRet = fRefuse;
			}
			
			return fmtRet;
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data stop here and never reach the base class.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final int REQ_BROWSE = 21;
	
	final int MSG_COMPRESS = 21, MSG_SUCC = 22;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// No message code has its own case, so every message goes to the default Handler
			// handling.
			switch (msg.what) {
			
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

}
