/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, starting at a given
 * page, with a dot indicator following the pager. onCreate copies the extras into fields that
 * initData uses to label the action bar, attach the adapter and jump to the start page. The inner
 * adapter loads each page's image asynchronously through the shared image loader. The right
 * action-bar button ends the activity with the current page's URL and index.
 */
package com.welrotro.widget.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jx885.coach.R;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class Activity_Photo_Browse extends BaseActivity {
	
	private ViewPager mViewPager;
	private SamplePagerAdapter mPagerAdapter;
	private LayoutInflater inflater;
	private ArrayList<String> imageData = new ArrayList<String>();
	private PageIndicator mIndicator;
	private int imagePosition = 0;
	public static final int TYPE_OPT_DEL = 1;
	private int showType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
		setContentView(R.layout.activity_photo_browse);
		Bundle extra = getIntent().getExtras();
		if(extra!=null){
			// Bundle.getInt returns 0 for an absent key, so a missing "showType" gives the
			// no-delete label and a missing "imagePosition" opens the first page.
			showType = extra.getInt("showType");
			imagePosition = extra.getInt("imagePosition");
			imageData = extra.getStringArrayList("imageUrls");
		}else{
			// finish() only schedules closing; the method keeps running, so the action bar setup
			// and super.onCreate still execute.
			finish();
		}
		super.initActionbar();
		super.onCreate(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager)findViewById(R.id.browse_viewpager);
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
	}

	@Override
	public void initData() {
		
		if(showType == TYPE_OPT_DEL){
			mActionBar.setText("图片浏览",
					"删除");
		}else{
			mActionBar.setText("图片浏览",
				"");
		}
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				Intent intent = new Intent();
				// Returns the URL and the position of the page currently shown.
				intent.putExtra("imgUrl", imageData.get(mViewPager.getCurrentItem()));
				intent.putExtra("imagePosition", mViewPager.getCurrentItem());
				// RESULT_OK is set before finish() so the calling activity receives this intent in
				// its result callback.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// For a null or empty list the activity closes with a toast, but the setup below still
		// runs; getCount returns 0 for null.
		if(imageData == null || imageData.size() <= 0){
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			Toast.makeText(this, "没有图片", Toast.LENGTH_SHORT).show();
		}
		inflater = LayoutInflater.from(this);
		mPagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		// The adapter must be set before setCurrentItem or the pager has no page to move to; the
		// indicator is bound afterwards and given the same start page.
		mViewPager.setCurrentItem(imagePosition);
		
		mIndicator.setViewPager(mViewPager);
		mIndicator.setCurrentItem(imagePosition);
	}
	
	class SamplePagerAdapter extends PagerAdapter {

	    /**
	     * How many upcoming getItemPosition calls still report POSITION_NONE; refilled from
	     * getCount on each notifyDataSetChanged.
	     */
	    private int mChildCount = 0;
		
		@Override
		public int getCount() {
			return imageData == null ? 0 : imageData.size();
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Force pages to be recreated after the data set changes
			if ( mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the view is added to the container explicitly below.
			View pageView = inflater.inflate(R.layout.list_photo_browse, container, false);
			PhotoView iv = (PhotoView) pageView.findViewById(R.id.image);
			final ProgressBar mProgressBar = (ProgressBar) pageView.findViewById(R.id.progress);
			// An empty URL skips the loader and shows the bundled placeholder instead.
			if(!TextUtils.isEmpty(imageData.get(position))){
				// The progress bar shows while loading and hides on failure, completion or
				// cancellation.
				ImageLoader.getInstance().displayImage(imageData.get(position), iv, SoftApplication.imageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
			}else{
				iv.setImageResource(R.drawable.default_loadimage);
				
			}
			// The page view itself is the page key, which isViewFromObject compares by identity
			// and destroyItem removes.
			container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
}
