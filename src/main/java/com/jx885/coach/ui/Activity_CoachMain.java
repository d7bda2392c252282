/*
 * Shows the coach page for the user in UserKeeper: a scrolling header above a pager with an info
 * tab, plus a sparring tab only when UserKeeper.isPl is true. The radio group and the pager keep
 * each other in step. Scrolling fades the action bar and status-bar strip to full opacity and pins
 * the tab row under the bar. The right action-bar text fetches an OSS client if none is held and
 * opens a photo chooser. On resume, the picked image is compressed on a worker thread and put to
 * the "coach-1" bucket. Its key is then posted to the server, and the handler shows the returned
 * cover.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.ui.sparring.Fragment_Sparring_Setting;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.ObservableScrollView;
import com.jx885.coach.view.ScrollViewCompatViewPager;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Choose;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Map;

public class Activity_CoachMain extends BaseActivity implements ObservableScrollView.Callbacks {
	/**
	 * Only read in this file, so the right action-bar text is always set, and the value is also
	 * passed to the info fragment.
	 */
	private int showType = 1; // 1修改  2查看
	
	private ImageView actionbar_statusbar;//状态栏
	private View mStickyView;			//置顶控件ID（单选框）
	private View mPlaceholderView;		//占位控件ID
	/**
	 * Starts in onCreate as the action-bar dimension in pixels, truncated to int;
	 * setThisTransStatubar adds the status-bar height only on KitKat and later, where content is
	 * drawn under the status bar.
	 */
	private int stickyStopH;			//置顶停止高度（标题栏+状态栏）
	private ObservableScrollView mObservableScrollView;
	private PagerAdapter mAdapter;
	private ScrollViewCompatViewPager mViewPager;
	private UnderlinePageIndicator indicator;
	private Fragment_CoachMain_Info fInfo;
	private Fragment_Sparring_Setting fSparring;
	private RadioButton rbInfo,rbSparring;
	
	private OSS oss;
	/**
	 * Updated on every page selection and compared once scrolling goes idle, so the radio buttons
	 * are resynced once per real page change rather than during a drag.
	 */
	private int mPagerPre=0,mPagerNow=0;
	public ImageView coach_info_headimg;
	public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {  
        @Override  
        public void onPageSelected(int position) {  
           mPagerPre=mPagerNow;
           mPagerNow=position;
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        }  
  
        @Override  
        public void onPageScrollStateChanged(int state) {
        	if(state==ViewPager.SCROLL_STATE_IDLE && mPagerPre!=mPagerNow){//拖动事件完毕
        		Log.w("info","上个页面："+mPagerPre+",当前页面："+mPagerNow);
        		// Checking a radio button fires the group listener, which calls setCurrentItem for
        		// the page that is already shown.
        		if(mPagerNow==0){
        			rbInfo.setChecked(true);
        		}else if(mPagerNow==1){
        			rbSparring.setChecked(true);
        		}
        	}
        }  
    };
	
    /**
     * 21 carries the compressed file path from the worker thread; 22 carries the new cover name
     * from the server reply.
     */
    private final int MSG_UPLOAD_INDEXPIC=21,MSG_INDEXPIC_SUCC=22;
	/**
	 * Built in a field initializer on the main thread, so the worker thread in startUpload hands
	 * its path back here and uploadOSS runs on the UI thread.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Starts the put; its result arrives through the upload callbacks.
			if(msg.what==MSG_UPLOAD_INDEXPIC){
				uploadOSS((String)msg.obj);
			}else if(msg.what==MSG_INDEXPIC_SUCC){
				// The server reply can arrive after the activity is closing; views are not touched
				// then.
				if (isFinishing()) {
					return;
				}
				String indexpic=(String)msg.obj;
				// An empty cover name falls back to the default drawable instead of loading a URL.
				if(!TextUtils.isEmpty(indexpic)){
					ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(indexpic), coach_info_headimg,SoftApplication.imageOptions);
				}else{
					coach_info_headimg.setImageResource(R.drawable._beside_mytopic_default_pic);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coachmain);
		super.onCreate(savedInstanceState);
		stickyStopH=(int)this.getResources().getDimension(R.dimen.abs__action_bar_default_height);
		initThisActionbar();
		setThisTransStatubar();
	}
	
	private void initThisActionbar(){
		mActionBar=(ViewActionBar)findViewById(R.id.actionbar);
		mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			
			@Override
			public void OnClickListener(View v) {
				overridePendingTransitionFinish();
			}
		});
		if(showType==1){
			mActionBar.setRightText("修改封面");
		}else{
			mActionBar.setRightText("");
		}
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			
			@Override
			public void OnClickListener(View v) {
				// The client arrives asynchronously and may still be null when uploadOSS runs, in
				// which case that upload ends with the error toast.
				if(oss==null){
					ApiPublic.GetStstoken(Activity_CoachMain.this, new ICallBack() {
						@Override
						public void onCallBack(Object... params) {
							if(params!=null && params.length>0 && params[0]!=null){
								oss=(OSS)params[0];
							}
						}
					});
				}
				Intent i=new Intent(Activity_CoachMain.this,Activity_Photo_Choose.class);
				// Only one photo may be picked; onResume reads a single path from the shared map.
				i.putExtra("mostChooseNum", 1);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setThisTransStatubar(){
		int sbh=Common.getStatusBarHeight(this);	//状态栏高度
		// From Lollipop on, the status bar is made transparent and the layout extends under it, so
		// the strip view is given the status-bar height and supplies the bar's colour. Below
		// KitKat neither branch runs, and stickyStopH stays at the action-bar height.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow(); 
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
			findViewById(R.id.actionbar_statusbar).getLayoutParams().height=sbh;
			stickyStopH+=sbh;
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			findViewById(R.id.actionbar_statusbar).getLayoutParams().height=sbh;
			stickyStopH+=sbh;
		}
	}
	
	@Override
	public void initView() {
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		mObservableScrollView.setCallbacks(this);
		mStickyView = findViewById(R.id.sticky);
		mPlaceholderView = findViewById(R.id.placeholder);
		// Runs on every layout pass to place the sticky row; because lastScrollY starts at -1, the
		// first call with scrollY 0 still does the work.
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrollChanged(mObservableScrollView.getScrollY());
			}
		});
		
		coach_info_headimg=(ImageView)findViewById(R.id.coach_info_headimg);
		actionbar_statusbar=(ImageView)findViewById(R.id.actionbar_statusbar);
		mViewPager=(ScrollViewCompatViewPager)findViewById(R.id.viewpager);
		indicator=(UnderlinePageIndicator)findViewById(R.id.indicator);
		rbInfo=(RadioButton)findViewById(R.id.coachmain_info);
		rbSparring=(RadioButton)findViewById(R.id.coachmain_sparring);
		//是陪练，启用陪练时间设置
		rbSparring.setVisibility(UserKeeper.isPl(this)?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void initData() {
		RadioGroup rgb=(RadioGroup)findViewById(R.id.radioGroup);
		rgb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.coachmain_info){
					mViewPager.setCurrentItem(0);
				}else if(checkedId==R.id.coachmain_sparring){
					mViewPager.setCurrentItem(1);
				}
			}
		});
		mAdapter=new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		indicator.setViewPager(mViewPager);
		indicator.setFades(false);
		indicator.setOnPageChangeListener(pagerChangeListener);
		// Fires the group listener, which also selects page 0.
		rbInfo.setChecked(true);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the value of the last entry iterated is used; afterwards the shared map is reset
		// through setChooseImage(null).
		if(SoftApplication.getInstance().getChooseImage().size()>0){
			String indexPicPath="";
			for (Map.Entry<String, String> entry : SoftApplication.getInstance().getChooseImage().entrySet()) {
				indexPicPath=entry.getValue();
			}
			if(!TextUtils.isEmpty(indexPicPath)){
				startUpload(indexPicPath);
			}
			SoftApplication.getInstance().setChooseImage(null);
		}
	}

	/**
	 * Fragments are cached in fInfo and fSparring, and the info fragment gets fresh coachId and
	 * showType arguments on each getItem call.
	 */
	class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
		public PagerAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment=null;
			if(position==0){
				if(fInfo==null){
					fInfo=new Fragment_CoachMain_Info();
				}
				Bundle b=new Bundle();
				b.putInt("coachId", UserKeeper.getUserId(Activity_CoachMain.this));
				b.putInt("showType", showType);
				fInfo.setArguments(b);
				
				fragment=fInfo;
			}else if(position==1){
				if(fSparring==null){
					fSparring=new Fragment_Sparring_Setting();
				}
				fragment=fSparring;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Matches the visibility of rbSparring, so a hidden tab never has a page.
			return UserKeeper.isPl(Activity_CoachMain.this)?2:1;
		}

		@Override
		public int getIconResId(int index) {
			// Zero means no icon for the indicator.
			return 0;
		}
	}

	@Override
	protected void onDestroy(){
		mAdapter.notifyDataSetChanged();
		super.onDestroy();
	}

	/**
	 * -1 cannot equal a real scroll offset, so the first onScrollChanged always runs.
	 */
	private int lastScrollY=-1;
	@Override
	@SuppressLint("NewApi")
	public void onScrollChanged(int scrollY) {
		if(lastScrollY!=scrollY){
			lastScrollY=scrollY;

			int top = mPlaceholderView.getTop();
			// While the placeholder is still below the bar, the row sits at the placeholder and
			// alpha climbs linearly from 85 at scrollY 0 to 255 at scrollY = top - stickyStopH.
			// Example: top 600, stickyStopH 200, scrollY 200 gives 170/400*200+85 = 170.
			if (top- stickyStopH >=scrollY){
				mStickyView.setTranslationY(top);
				int trans=(int) ((170/((top- stickyStopH)*1.0))*scrollY+85);
				actionbar_statusbar.setBackgroundColor(Color.argb(trans, 0x00, 0xc0, 0xf6));
				mActionBar.setBackgroundColor(Color.argb(trans, 0x00, 0xc0, 0xf6));
			}else{
				// Past that point the row is offset by the scroll amount, so it stays just below
				// the bar on screen, and both bars are fully opaque.
				mStickyView.setTranslationY(stickyStopH +scrollY);
				actionbar_statusbar.setBackgroundColor(Color.argb(255, 0x00, 0xc0, 0xf6));
				mActionBar.setBackgroundColor(Color.argb(255, 0x00, 0xc0, 0xf6));
			}
		}
	}

	@Override
	public void onDownMotionEvent() {
		Log.i("info","-------->onDownMotionEvent()");
	}
	@Override
	public void onUpOrCancelMotionEvent() {
		Log.d("info" ,"-------->onUpOrCancelMotionEvent()");
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////上传图像////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void startUpload(final String picPath){
    	// Hidden again by uploadOSS when there is no client, by the put's onFailure, or by the
    	// server reply in PostIndexpic.
    	showProgDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Output is at most 1200x1200 and keeps the original extension. A path with no '.'
				// gets no extension.
				String filePath=UtilPicture.compressPixelPhotos(Activity_CoachMain.this,"coachmain_index_"+Common.getRandom(8)+Common.fileExtension(picPath), picPath,SoftApplication.attachPath, 1200, 1200);
				// Compression stays off the UI thread; only the resulting path crosses back
				// through the handler.
				handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_INDEXPIC,filePath));
			}
		}).start();
	}
	
	private void uploadOSS(String uploadPath){
		if(oss==null){
			hideProgDialog();
			UtilToast.showErr(this, "封面更新失败");
			return;
		}
		String endName=Common.fileExtension(uploadPath);
		// Key layout is coachAlbum/<day>/<timestamp>_<six random>, plus the extension of the
		// compressed file; the random part separates uploads within the same second.
		String objectKey="coachAlbum/"+UtilTime.yyyyMMdd()+"/"+UtilTime.yyyyMMddHHmmss()+"_"+Common.getRandom(6)+endName;
		Log.v("info","上传文件：objectKey="+objectKey);
		PutObjectRequest put = new PutObjectRequest("coach-1", objectKey, uploadPath);
		//上传结果回调
		OSSAsyncTask<?> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				hideProgDialog();
				UtilToast.showErr(Activity_CoachMain.this, "封面更新失败");
			}
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// Only the object key, not a URL, is sent to the server; the header image is later
				// built from the returned name with ApiPublic.getUrlPhotoHead.
				PostIndexpic(request.getObjectKey());
			}
		});

	}
	
	/**
	 * On a successful reply, the data is parsed as a BeanCoach. Its cover name is stored in
	 * UserKeeper, the whole bean is cached under "cache_user", and MSG_INDEXPIC_SUCC refreshes the
	 * header. A null parse result leaves all of these untouched.
	 */
	private void PostIndexpic(String indexPicPath){
		new Api_Common(this).PostIndexpic(indexPicPath, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				hideProgDialog();
				if(!bean.isSuccess()){
					UtilToast.showErr(Activity_CoachMain.this, "封面更新失败");
				}else{
					Gson gs=new Gson();
					BeanCoach user=gs.fromJson(bean.getData().toString(),BeanCoach.class);
					if(user!=null){
						UserKeeper.set(Activity_CoachMain.this, "indexpic", user.getIndexpic());
						ACache  cache=ACache.get(Activity_CoachMain.this);
						cache.put("cache_user", user);
						handler.sendMessage(handler.obtainMessage(MSG_INDEXPIC_SUCC,user.getIndexpic()));
					}
				}
			}
		});
	}
}
