/*
 * Shows a swiping banner of images loaded from URLs, with a circle indicator, and can advance it
 * on a timer. setData rebuilds the pager adapter with one ImageView per URL. startScroll posts a
 * self-repeating Runnable on the view's Handler, which moves one page each period and wraps back
 * to the first. stopScroll and reStart only flip a flag, so the timer keeps running and just skips
 * moves while stopped. It ends only when the view is detached.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx885.coach.R;
import com.jx885.coach.util.SoftApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.MainPagerAdapter;

public class ViewPageAd extends RelativeLayout {

	private ViewPager mViewPager;
	private CirclePageIndicator indicator;
	private MainPagerAdapter mAdapter;
	private boolean isScroll = true;
	/**
	 * Created along with the view, so the scroll Runnable runs on the thread that built it.
	 */
	private Handler handler = new Handler();
	private String[] photoData = null;
	/**
	 * Delay in milliseconds between automatic page moves; startScroll overwrites it.
	 */
	private int ScrollTime = 4000;
	private imageOnClickListener onImageClick = null;
	private Context context;

	public ViewPageAd(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ViewPageAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ViewPageAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_page_ad, this, true);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mAdapter = new MainPagerAdapter();
		mViewPager.setAdapter(mAdapter);
	}

	public void setData(String urls[]) {
		photoData = urls;
		createPhotoItem();
	}

	/**
	 * A null or empty array leaves the current pages as they are.
	 */
	private void createPhotoItem() {
		if (photoData != null && photoData.length > 0) {
			// A fresh adapter replaces the old one, so no pages from an earlier setData remain.
			mAdapter = new MainPagerAdapter();
			mViewPager.setAdapter(mAdapter);
			int size = photoData.length;
			for (int i = 0; i < size; i++) {
				// Copied for each page, so every click listener reports its own index and URL.
				final int position = i;
				final String url = photoData[i];
				ImageView img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onImageClick != null) {
							onImageClick.addOnClickListener(position, url);
						}
					}
				});
				ImageLoader.getInstance().displayImage(url, img, SoftApplication.imageOptions);
				mAdapter.addView(img);
			}
			mAdapter.notifyDataSetChanged();
			indicator.setViewPager(mViewPager);
			mViewPager.setCurrentItem(0);
		}
	}

	public void startScroll(int time) {
		ScrollTime = time;
		// Removing the pending Runnable first keeps a second startScroll from running two timers
		// at once.
		handler.removeCallbacks(scrollTimer);
		handler.post(scrollTimer);
	}

	public void stopScroll() {
		isScroll = false;
	}

	public void reStart() {
		isScroll = true;
	}

	private Runnable scrollTimer = new Runnable() {
		@Override
		public void run() {
			if (isScroll && photoData != null && photoData.length > 0) {
				// At the last page it jumps to the first without animation; with three images,
				// page 2 goes to page 0. Otherwise the pager moves forward one page with
				// animation.
				if (mViewPager.getCurrentItem() >= photoData.length - 1) {
					mViewPager.setCurrentItem(0, false);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
			}
			// Reposted on every run, whether or not the page moved, so the loop continues while
			// scrolling is stopped.
			handler.postDelayed(scrollTimer, ScrollTime);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Ends the repeating Runnable, so it no longer moves the pager after detachment.
		handler.removeCallbacks(scrollTimer);
		super.onDetachedFromWindow();
	}

	public void setImageOnClickListener(imageOnClickListener onImageClick) {
		this.onImageClick = onImageClick;
	}

	public interface imageOnClickListener {
		public void addOnClickListener(int position, String url);
	}

}
