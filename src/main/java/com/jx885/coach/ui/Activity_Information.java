/*
 * Shows a paged list of news articles under a fixed tip header and opens the chosen article in
 * Activity_Web. getData loads one page at a time through Api_Common.getNewlist, parses the JSON
 * array with Gson into infosData, and sets the footer to the next page or to the final count. The
 * isGetData flag allows only one request at a time. The sign-in check and the first load run once
 * in onCreate, while pull-to-refresh, the footer and the button reload or page later.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanInformation;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.PageListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Information extends BaseActivity {
	public static final String TAG = Activity_Information.class.getSimpleName();
	
	private Adapter mAdapter;
	private LayoutInflater 	inflater;
	private PageListView    mListView;
	private Api_Common      apiComm;
	/**
	 * Backing list for the Adapter; Adapter.clear swaps in a new list, so always read it through
	 * this field.
	 */
	private ArrayList<BeanInformation> infosData = new ArrayList<BeanInformation>();
	
	private boolean 		isGetData = false;
	private Button 			btnReply;
	private MaterialRefreshLayout materialRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_information);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		apiComm = new Api_Common(this);
		
		super.initActionbar();
		// Runs once at creation: signed-out users get the login tip, and signed-in users get a
		// forced load of page 1.
		int userId = UserKeeper.getUserId(this);
		if (userId <= 0) {
			btnReply.setVisibility(View.VISIBLE);
			mAdapter.clear();
			mListView.hidePrigress(null);
			btnReply.setText(getString(R.string.nologin_tips));
		} else {
			getData(1, true);
		}
	}
	
	@Override
	public void initView() {
		mListView = (PageListView) findViewById(R.id.mlistview);
		btnReply = (Button) findViewById(R.id.btn_reply);
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
	}

	@Override
	public void initData() {
		btnReply.setOnClickListener(this);
		// Builds the tip banner shown as the list header.
		TextView tv = new TextView(this);
		tv.setText("分享任意文章，自带教练推广名片");
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setBackgroundColor(getResources().getColor(R.color.information_tips_bg));
		// Padding is 12 converted by Common.getPixels on the sides and half of that, 6, above and
		// below.
		int padding = Common.getPixels(this, 12);
		tv.setPadding(padding, padding /2, padding, padding/2);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				getData(1, true, true);
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			}
		});
		
		mAdapter = new Adapter();
		// The header is added before setAdapter; older ListView versions do not accept header
		// views after an adapter has been set.
		mListView.addHeaderView(tv);
		mListView.setAdapter(mAdapter);
		mListView.setFooterMsg("", -1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position 0 is the header tip view
				if (position == 0 || infosData.size() <= position-1)
					return ;
				
				int userId = UserKeeper.getUserId(Activity_Information.this);
				// The header takes list position 0, so tapping position 3 opens infosData index 2.
				final BeanInformation bean = infosData.get(position-1);
				Intent i = new Intent(Activity_Information.this, Activity_Web.class);
				i.putExtra("url", "http://weixin.coachapp.example/App/NewApp/News/Newinfo.aspx?Newid="+bean.getID()+"&appflag=1&jlid="+userId);
				i.putExtra("newsTitle", bean.getTitle());
				i.putExtra("newsImgUrl", "http://web.drivingcoach.example"+bean.getSmallImgs());
				i.putExtra("isShowActionbar", true);
				// Sharing is offered only to a signed-in user, and the signed-in user id is also
				// sent in the article address.
				i.putExtra("isShowShare", userId>0?true:false);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
			@Override
			public void onScrollLast() {
				getData(mListView.getFooterPageNum(), true);
			}

			@Override
			public void onPageRefresh(View v, int pageNum) {
				getData(pageNum, true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v == btnReply) {		//只目前有效果 btnReply
			getData(1, true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getData(int pageNum, boolean isForce) {
		// Shortcut used by the footer and the button; unlike the pull-to-refresh path it reports
		// the load as not a pull refresh.
		getData(pageNum, isForce, false);
	}
	
	private void getData(int pageNum, boolean isForce,boolean isPullRefresh) {
		// Rejects page numbers below 1 and calls made while busy; only a pull refresh has its
		// spinner stopped here.
		if(pageNum <= 0 || isGetData) {
			if(isPullRefresh)
				materialRefreshLayout.finishRefresh();
			return ;
		}
		
		// Page 1 empties the list and hides the empty-state button before sending the request.
		if(pageNum == 1) {
			mAdapter.clear();
			btnReply.setVisibility(View.GONE);
		}
		
		isGetData = true;
		mListView.showProgress("加载中...", pageNum, isPullRefresh);
		// Requests 10 items per page; the callback clears isGetData before any early return.
		apiComm.getNewlist(isForce, pageNum, 10, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {
				isGetData = false;
				if(pageNum == 1) 
					materialRefreshLayout.finishRefresh();
				if(!bean.isSuccess()) {
					mListView.hidePrigress(bean.getErrInfo());
					return;
				}
				// Data that is not a JSON array is treated as no results: page 1 shows the empty
				// message on the button, and later pages just mark the list as fully loaded.
				if(!(bean.getData() instanceof JSONArray)) {
					if(pageNum == 1) {
						btnReply.setVisibility(View.VISIBLE);
						mAdapter.clear();
						mListView.hidePrigress(null);
						btnReply.setText("还没有资讯哟~");
					} else {
						mListView.setFooterMsg("加载完毕", -1);
					}
					return;
				}
				
				Type listType = new TypeToken<ArrayList<BeanInformation>>(){}.getType();  
				ArrayList<BeanInformation> list = new Gson().fromJson(bean.getData().toString(), listType);
				if(null == list || list.size() <= 0) {
					if(pageNum == 1) {
						btnReply.setVisibility(View.VISIBLE);
						mAdapter.clear();
						mListView.hidePrigress(null);
						btnReply.setText("还没有资讯哟~");
					} else {
						mListView.setFooterMsg("加载完毕", -1);
					}
					return;
				}
				
				// Example: on page 1 of 4 the footer offers page 2; on page 4 of 4 it shows the
				// total and -1, which stops further paging.
				if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
					mListView.setFooterMsg("下一页", bean.getPage().getPageNumber()+1);
				} else {
					mListView.setFooterMsg("加载完毕，共"+ bean.getPage().getTotalCount() +"条记录", -1);
				}
				
				// A page-1 result replaces the list rather than being appended to it.
				if(pageNum == 1) 
					mAdapter.clear();
				infosData.addAll(list);
				mAdapter.notifyDataSetChanged();
				return;
			}
		});
	}
	
	//===========================================================================
	// Adapter
	//===========================================================================	
	private class Adapter extends BaseAdapter  {
		private ViewHolder holder = null;

		/**
		 * Replaces the outer list and refreshes, so the count becomes zero immediately.
		 */
		public void clear() {
			infosData = new ArrayList<BeanInformation>();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return infosData == null ? 0 : infosData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_information, parent, false);
				holder.info_image = (ImageView) convertView.findViewById(R.id.info_image);
				holder.info_title = (TextView) convertView.findViewById(R.id.info_title);
				holder.info_time = (TextView) convertView.findViewById(R.id.info_time);
				holder.info_count_review = (TextView) convertView.findViewById(R.id.info_count_review);
				holder.info_count_share = (TextView) convertView.findViewById(R.id.info_count_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Adapter positions exclude the header, so position indexes infosData directly here,
			// unlike in the click handler.
			final BeanInformation bean = infosData.get(position);
			holder.info_title.setText(Common.doNullStr(bean.getTitle())); 
			holder.info_time.setText(Common.doNullStr(bean.getModitime()));
			holder.info_count_review.setText("阅读:"+Common.doNullStr(bean.getYdcount()));
			holder.info_count_share.setText("分享:"+Common.doNullStr(bean.getFxcount()));
			// The stored image path is appended to the site prefix, the same way the article's
			// share image address is built.
			ImageLoader.getInstance().displayImage("http://web.drivingcoach.example" + bean.getSmallImgs(), holder.info_image, SoftApplication.imageOptions);
			return convertView;
		}
		private final class ViewHolder {
			private ImageView info_image;
			private TextView info_title;
			private TextView info_time;
			private TextView info_count_review;
			private TextView info_count_share;
		}
	}

}
