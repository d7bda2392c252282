/*
 * Album strip that pages through coach photos, four per page, in a ViewPager with a circle
 * indicator. setData turns each photo path into a displayable URL and appends one extra tile,
 * using the upload drawable below the count limit and the manager drawable otherwise. It then
 * splits the list into ViewCoachAlbumItem pages and relays each tile tap as an index into the
 * shared list. getData returns that same list with the extra tile included, and getDataCount
 * leaves the tile out. showProgress and hideProgress toggle a spinner and swap the catalog icon.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCoachPic;
import com.jx885.coach.ui.user.Fragment_UserInfo_Album;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.MainPagerAdapter;

import java.util.ArrayList;
import com.jx885.coach.util.SoftPub;

public class ViewCoachAlbum extends RelativeLayout {
	private Context context;
	private MainPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private TextView mCatalog;//相册
	private ProgressBar mProgress;//刷新进度条
	private CirclePageIndicator indicator; //指示点
	private ArrayList<BeanCoachPic> photoData = null;
	private OnAlbumClickListener listener = null;
	
	public ViewCoachAlbum(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public ViewCoachAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ViewCoachAlbum(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.coach_info_item_album, this, true);
		mCatalog = (TextView) findViewById(R.id.coach_info_album_catalog);
		mProgress = (ProgressBar) findViewById(R.id.coach_info_album_progress);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Gives the pager an adapter before any data arrives; setData replaces it.
		mAdapter = new MainPagerAdapter();
	    mViewPager.setAdapter(mAdapter);
	}
	
	public void setData(ArrayList<BeanCoachPic> picData){
		this.photoData = picData;
		// A fresh adapter on each call drops the pages built by an earlier call.
		mAdapter = new MainPagerAdapter();
        mViewPager.setAdapter(mAdapter);
		//根据url加载图片；
		if(photoData != null && photoData.size() > 0){
			for(BeanCoachPic bean:photoData){
				// Rewrites the caller's beans in place: paths under "/coachpic/" get a fixed host
				// prefix, "coachAlbum/" paths get the SoftPub.ossHttp() prefix, and any other path
				// is left unchanged.
				if(bean.getPicPath().startsWith("/coachpic/")){
					bean.setPicPath("http://wx.coachapp.example" + bean.getPicPath());	//为展示图片拼接url
				}else if(bean.getPicPath().startsWith("coachAlbum/")){
					bean.setPicPath(SoftPub.ossHttp() + bean.getPicPath());	//为展示图片拼接url
				}
			}
			//在相册照片数目小于MAX_NUM_PIC的情况下需要在最后添加上传图片
			if(photoData.size()<Fragment_UserInfo_Album.MAX_NUM_PIC){
				// The tile is appended to the caller's own list, so its size grows by one.
				photoData.add(new BeanCoachPic("drawable://" + R.drawable.coach_main_album_upload));
			}else{
				photoData.add(new BeanCoachPic("drawable://" + R.drawable.coach_main_album_manager));
			}
			// Dividing by 4.0 keeps the remainder: 5 photos plus the tile give 6 entries, so
			// ceil(1.5) = 2 pages, and the second page shows indexes 4 and 5.
			int pageCount = (int) Math.ceil(photoData.size()/4.0);
			for(int i=0;i<pageCount;i++){
				ViewCoachAlbumItem view = new ViewCoachAlbumItem(context);
				view.setData(photoData, i);
				view.setOnAlbumItemClickListener(new ViewCoachAlbumItem.OnAlbumItemClickListener() {
					@Override
					public void onClick(View v,int position) {
						if(listener != null){
							// The position is a global index into photoData, so the appended tile
							// reports an index equal to the real photo count.
							listener.onClick(ViewCoachAlbum.this, photoData, position);
						}
					}
				});
				mAdapter.addView(view);
			}
		}else{		//没有照片数据
			// With null or empty data there is a single page showing only the upload image, and
			// its tap reports position 0 together with the null or empty list.
			ViewCoachAlbumItem view = new ViewCoachAlbumItem(context);
			view.setNullData();
			view.setOnAlbumItemClickListener(new ViewCoachAlbumItem.OnAlbumItemClickListener() {
				@Override
				public void onClick(View v, int position) {
					if(listener != null){
						listener.onClick(ViewCoachAlbum.this,photoData,position);
					}
				}
			});
			mAdapter.addView(view);
		}
		//更新指示点
		mAdapter.notifyDataSetChanged();
		// Bound after the adapter is filled so the dot count matches the page count.
		indicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(0);
	}
	
	/**
	 * 获取photoData
	 * @return ArrayList
	 */
	public ArrayList<BeanCoachPic> getData(){
		return photoData;
	}
	
	/**
	 * 获取真实图片个数
	 * @return int count
	 */
	public int getDataCount(){
		// The last entry is the tile added by setData; for example, 3 photos plus the tile give
		// size 4, so this returns 3.
		return (photoData != null && photoData.size() > 0) ? photoData.size()-1: 0;
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
		// The catalog icon changes while loading and is restored by hideProgress.
		mCatalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_trans, 0, 0, 0);
	}
	
	public void hideProgress() {
		mProgress.setVisibility(View.GONE);
		mCatalog.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_coachmain_title, 0, 0, 0);
	}

	public void setOnAlbumClickListener(OnAlbumClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnAlbumClickListener {
	    void onClick(View view,ArrayList<BeanCoachPic> photos,int position);
	}

}
