/*
 * Shows the home news tab as a paged list backed by infosData, with a dismissible tips header and
 * a pull-to-refresh wrapper. When no user is logged in, the list is emptied and the retry button
 * shows the login prompt; otherwise page 1 is requested. getData is the single loader: it blocks
 * overlapping requests with isGetData, asks the API for ten items per page, appends parsed rows
 * and sets the footer to the next page number or to -1 when done. Scrolling to the end, the
 * footer, pull-to-refresh and the retry button all feed back into getData, and tapping a row opens
 * its detail page.
 */
package com.jx885.coach.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanInformation;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.PageListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Home_Information extends BaseFragment {
	public static final String TAG = Fragment_Home_Information.class
			.getSimpleName();
	/**
	 * 主页-资讯<br>
	 */

	private PageListView mListView;
	private Adapter mAdapter;
	private Button btnReply;
	private MaterialRefreshLayout materialRefreshLayout;

	/**
	 * Tips header inflated once; it is added to the list only while the hide preference is false.
	 */
	private View viewTips;
	private ImageButton viewTipsClose;

	/**
	 * Rows for every page loaded so far, in request order; Adapter.clear replaces this list rather
	 * than emptying it, so code must read the field each time instead of holding a reference.
	 */
	private ArrayList<BeanInformation> infosData = new ArrayList<BeanInformation>();

	private Api_Common apiComm;
	/**
	 * Set in onActivityCreated and used by the adapter to inflate rows, so it must exist before
	 * the list first draws.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_information);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// inflater and apiComm are set before the super call, while btnReply and mAdapter are used
		// after it, so both of those must already exist by then.
		this.inflater = LayoutInflater.from(getActivity());
		this.apiComm = new Api_Common(getActivity());
		super.onActivityCreated(savedInstanceState);
		int userId = UserKeeper.getUserId(getActivity());
		// A user id of zero or less counts as logged out: no request is made, and the retry button
		// carries the login prompt, which calls getData for page 1 when tapped.
		if(userId <= 0){
			btnReply.setVisibility(View.VISIBLE);
			mAdapter.clear();
			mListView.hidePrigress(null);
			btnReply.setText(getString(R.string.nologin_tips));
		}else{
			getData(1, true);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);

		// On API 21 and up the status bar takes the action bar colour; on 19 and 20 it is made
		// translucent instead. Either way the spacer image takes the status bar height.
		if (Build.VERSION.SDK_INT >= 21) {
			// 设置状态栏颜色
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(
					R.color.actionbar_bg));
			// 设置根布局的参数
			ImageView statusbar = (ImageView) v
					.findViewById(R.id.actionbar_statusbar);
			statusbar.getLayoutParams().height = Common
					.getStatusBarHeight(getActivity());
		} else if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置根布局的参数
			ImageView statusbar = (ImageView) v
					.findViewById(R.id.actionbar_statusbar);
			statusbar.getLayoutParams().height = Common
					.getStatusBarHeight(getActivity());
		}

		mListView = (PageListView) v.findViewById(R.id.mlistview);
		btnReply = (Button) v.findViewById(R.id.btn_reply);
		materialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.mMaterialRefresh);

		// Inflated without a parent so it can be added to and removed from the list as a header
		// later.
		viewTips = inflater.inflate(R.layout.view_infomation_tips, null);
		viewTipsClose = (ImageButton) viewTips
				.findViewById(R.id.information_tips_close);
		viewTipsClose.setOnClickListener(this);

		return v;
	}

	@Override
	public void initData() {
		btnReply.setOnClickListener(this);
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// Pull-to-refresh reloads page 1 with isPullRefresh set, so a load that cannot
				// start still stops the refresh spinner.
				getData(1, true,true);
			}

			@Override
			public void onRefreshLoadMore(
					MaterialRefreshLayout materialRefreshLayout) {
			}
		});

		mAdapter = new Adapter();

		if (!UtilPref.getPreference(getActivity(),
				SoftPub.KEY.HIDE_INFORMATION_TIPS, false)) {
			// Added before setAdapter, as older ListView versions require headers to be added
			// first.
			mListView.addHeaderView(viewTips);
		}

		mListView.setAdapter(mAdapter);
		// The footer starts with no page to load, using the same -1 set when the last page is
		// reached.
		mListView.setFooterMsg("", -1);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position就是你点击列表项的位置
				if (mListView.getHeaderViewsCount() > 0
						&& position == mListView.getHeaderViewsCount() - 1) {
					return;
				}

				// The row index is position minus header count: with one header, position 3 maps
				// to infosData index 2; positions past the data, such as the footer, return early.
				if (infosData.size() <= (position - mListView
						.getHeaderViewsCount())) {
					return;
				}

				int userId = UserKeeper.getUserId(getActivity());
				BeanInformation bean = infosData.get(position
						- mListView.getHeaderViewsCount());

				Intent i = new Intent(getActivity(),
						Activity_Information_Details.class);
				i.putExtra("url", "http://weixin.coachapp.example"
						+ "/App/NewApp/News/Newinfo.aspx?Newid=" + bean.getID()
						+ "&jlid=" + userId);
				i.putExtra("newsTitle", bean.getTitle());
				i.putExtra("newsImgUrl", "http://weixin.drivingcoach.example" + bean.getSmallImgs());

				i.putExtra("isShowActionbar", true);
				// Sharing is offered only when the user id is positive, the same logged-in test
				// used in onActivityCreated.
				i.putExtra("isShowShare", userId <= 0 ? false : true);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);

			}

		});

		mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {

			@Override
			public void onScrollLast() {
				// Loads the page number the footer currently holds; after the last page that is
				// -1, which getData ignores.
				getData(mListView.getFooterPageNum(), true);
			}

			@Override
			public void onPageRefresh(View v, int pageNum) {
				getData(pageNum, true);
			}
		});

	}

	/**
	 * Rows come straight from infosData by position; getItem and getItemId return fixed values, so
	 * nothing looks items up through them.
	 */
	private class Adapter extends BaseAdapter {
		private ViewHolder holder = null;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row inflates its layout and tags its holder, a recycled row
			// reads the holder back from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.listview_information, parent, false);
				holder.info_image = (ImageView) convertView
						.findViewById(R.id.info_image);
				holder.info_title = (TextView) convertView
						.findViewById(R.id.info_title);
				holder.info_time = (TextView) convertView
						.findViewById(R.id.info_time);
				holder.info_count_review = (TextView) convertView
						.findViewById(R.id.info_count_review);
				holder.info_count_share = (TextView) convertView
						.findViewById(R.id.info_count_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BeanInformation bean = infosData.get(position);
			holder.info_title.setText(Common.doNullStr(bean.getTitle()));
			holder.info_time.setText(Common.doNullStr(bean.getModitime()));
			holder.info_count_review.setText("阅读:"
					+ Common.doNullStr(bean.getYdcount()));
			holder.info_count_share.setText("分享:"
					+ Common.doNullStr(bean.getFxcount()));

			// The image address joins a fixed host with the item's relative image path, the same
			// join passed to the detail screen.
			ImageLoader.getInstance().displayImage(
					"http://weixin.drivingcoach.example" + bean.getSmallImgs(), holder.info_image,
					SoftApplication.imageOptions);

			return convertView;
		}

		private final class ViewHolder {
			private ImageView info_image;
			private TextView info_title;
			private TextView info_time;
			private TextView info_count_review, info_count_share;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnReply) {
			getData(1, true);
		} else if (v == viewTipsClose) {
			// Dismissal is saved as a preference, so initData skips the header on later views of
			// this tab.
			mListView.removeHeaderView(viewTips);
			UtilPref.setPreference(getActivity(),
					SoftPub.KEY.HIDE_INFORMATION_TIPS, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private boolean isGetData = false;

	private void getData(final int pageNum, boolean isForce) {
		getData(pageNum, isForce, false);
	}
	private void getData(final int pageNum, boolean isForce, boolean isPullRefresh) {
		// Requests run one at a time: while isGetData is true, or for a page number of zero or
		// less, nothing is sent.
		if (pageNum > 0 && !isGetData) {
			// Page 1 starts from an empty list and hides the retry button before the request is
			// made.
			if (pageNum == 1) {
				mAdapter.clear();
				btnReply.setVisibility(View.GONE);
			}

			isGetData = true;
			mListView.showProgress("加载中...", pageNum, isPullRefresh);
			// Ten items per page; isForce is passed to the API helper unchanged.
			apiComm.getNewlist(isForce, pageNum, 10, new ApiRequest() {

				@Override
				public void onResult(BeanRequest bean) {
					// The flag is released first so any branch below, or the next scroll, can
					// start another load.
					isGetData = false;
					if (pageNum == 1) {
						// Only page 1 loads can come from pull-to-refresh, so only they stop its
						// spinner.
						materialRefreshLayout.finishRefresh();
					}
					if (!bean.isSuccess()) {
						mListView.hidePrigress(bean.getErrInfo());
					} else {
						if (bean.getData() instanceof JSONArray) {
							Type listType = new TypeToken<ArrayList<BeanInformation>>() {
							}.getType();
							ArrayList<BeanInformation> list = new Gson()
									.fromJson(bean.getData().toString(),
											listType);
							if (list != null && list.size() > 0) {
								// 更新页码
								if (bean.getPage().getPageNumber() < bean
										.getPage().getPageCount()) {
									mListView.setFooterMsg("下一页", bean
											.getPage().getPageNumber() + 1);
								} else {
									mListView.setFooterMsg("加载完毕，共"
											+ bean.getPage().getTotalCount()
											+ "条记录", -1);
								}

								if (pageNum == 1) {
									// Cleared again so page 1 replaces the current rows instead of
									// extending them.
									mAdapter.clear();
								}
								infosData.addAll(list);
								mAdapter.notifyDataSetChanged();
							} else {
								// An empty first page shows the empty message on the retry button;
								// an empty later page just marks the footer as finished.
								if (pageNum == 1) {
									btnReply.setVisibility(View.VISIBLE);
									mAdapter.clear();
									mListView.hidePrigress(null);
									btnReply.setText("还没有资讯哟~");
								} else {
									mListView.setFooterMsg("加载完毕", -1);
								}
							}
						} else {
							// Data that is not a JSON array is handled the same as an empty list.
							if (pageNum == 1) {
								btnReply.setVisibility(View.VISIBLE);
								mAdapter.clear();
								mListView.hidePrigress(null);
								btnReply.setText("还没有资讯哟~");
							} else {
								mListView.setFooterMsg("加载完毕", -1);
							}
						}
					}
				}

			});
		} else if (isPullRefresh) {
			// A pull-to-refresh that could not start a load still finishes the refresh animation
			// so the spinner does not stay on screen.
			materialRefreshLayout.finishRefresh();
		}
	}
}
