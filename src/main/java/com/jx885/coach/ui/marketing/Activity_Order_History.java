/*
 * Shows order history as two swipeable pages of Fragment_Order_List, one created with showType 1
 * (completed, via the "completed" button) and one with showType 2 (cancelled), under an underline
 * indicator. A RadioGroup and the ViewPager stay in step both ways: checking a button moves the
 * pager, and a settled swipe checks the matching button. initView looks up the views and initData
 * builds the adapter and selects page 0, so initView must run first. The two page fragments are
 * kept in fields, so repeated adapter requests reuse them.
 */
package com.jx885.coach.ui.marketing;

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
import com.jx885.coach.view.BaseActivity;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

/**
 * Entered from the history button of Activity_Order_Pending.
 */
public class Activity_Order_History extends BaseActivity {

    public static final String TAG = Activity_Order_History.class.getSimpleName();

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private UnderlinePageIndicator indicator;
    private RadioButton rbCompleted, rbCancel;

    /**
     * Previous and current page indexes, updated on each page selection and compared once
     * scrolling stops.
     */
    private int mPagerPre = 0;
    private int mPagerNow = 0;

    private Fragment_Order_List fOrderComp = null;
    private Fragment_Order_List fOrderCancel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate so that the views looked up in initView come
        // from this layout.
        setContentView(R.layout.activity_order_history);
        super.onCreate(savedInstanceState);
        super.initActionbar();
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

        rbCompleted = (RadioButton) findViewById(R.id.completed);
        rbCancel = (RadioButton) findViewById(R.id.cancel);
        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // Buttons other than completed and cancel leave the pager unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.completed)
                {
                    mViewPager.setCurrentItem(0);
                }
                else if(checkedId == R.id.cancel)
                {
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

        // The listener is given to the indicator, which is bound to the pager on the line above,
        // so page events reach it through the indicator.
        indicator.setOnPageChangeListener(pagerChangeListener);

//默认设置到第一页
        rbCompleted.setChecked(true);
        mViewPager.setCurrentItem(0);

    }


    /**
     * Button updates wait for the scroll to go idle rather than acting in onPageSelected. For
     * example, swiping from page 0 to 1 gives mPagerPre 0 and mPagerNow 1, and at idle rbCancel is
     * checked.
     */
    public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            mPagerPre = mPagerNow;
            mPagerNow = position;
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (mPagerPre != mPagerNow) {
                    Log.w("info", "上个页面：" + mPagerPre + ",当前页面：" + mPagerNow);
                    if (mPagerNow == 0) {
                        rbCompleted.setChecked(true);
                    } else if (mPagerNow == 1) {
                        rbCancel.setChecked(true);
                    }
                }
            }
        }

    };


    /**
     * Builds pages from the cached outer fragments; getIconResId returns 0 for every page.
     */
    class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private int mCount = 2;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Fresh arguments are set on every call, even when the cached fragment is reused, so
            // its showType always matches the position. Any position other than 0 or 1 yields
            // null.
            if(position == 0)
            {
                if(fOrderComp == null)
                {
                    fOrderComp = new Fragment_Order_List();
                }
                Bundle b = new Bundle();
                b.putInt("showType", 1);
                fOrderComp.setArguments(b);;
                fragment = fOrderComp;
            }
            else if(position == 1)
            {
                if(fOrderCancel == null)
                {
                    fOrderCancel = new Fragment_Order_List();
                }
                Bundle b = new Bundle();
                b.putInt("showType", 2);
                fOrderCancel.setArguments(b);;
                fragment = fOrderCancel;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Counts outside 1 to 10 are ignored; an accepted count refreshes the pager.
         */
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
    public void onClick(View v) {
    }

    public void onResume() {
        super.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the base class only when the result is RESULT_OK and data is
        // non-null; all others are dropped here.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final int REQ_BROWSE = 21;

    final int MSG_COMPRESS = 21;
    final int MSG_SUCC = 22;

    public Handler handler = new Handler() {

        // No message types are matched, so every message goes to the default Handler handling.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };
}
