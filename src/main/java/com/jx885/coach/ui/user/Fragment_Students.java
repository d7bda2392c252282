/*
 * Shows a paged list of students for one category, picked by the showType integer from the
 * fragment arguments and fetched ten per page through Api_Common.Getfanslist. onResume,
 * pull-to-refresh, the list footer and the reply button all load through the same getData method.
 * Its isGetData flag lets only one request run at a time. Results go into fansData, the list the
 * inner Adapter reads, and the footer then shows either the next page number or a total-count
 * message. Tapping a row opens DialogStudent, which can remove the student with an animation or
 * open the booking-time screen for that student.
 */
package com.jx885.coach.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanFans;
import com.jx885.coach.dialog.DialogStudent;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.ui.ordercar.Activity_OrderCar_YYTime;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.TheNewTag;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.PageListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Students extends BaseFragment {

	public static final String TAG = Fragment_Students.class.getSimpleName();

	private PageListView mListView;
	/**
	 * Set while a list request is outstanding and cleared in its callback; getData ignores load
	 * calls made while it is true.
	 */
	private boolean isGetData = false;

	/**
	 * Backing list of the adapter; Adapter.clear replaces the object rather than emptying it, so
	 * code must read this field afresh and not keep an old reference.
	 */
	private ArrayList<BeanFans> fansData = new ArrayList<BeanFans>();
	private Button btnReply;
	private LayoutInflater inflater;
	private Adapter mAdapter;

	/**
	 * Category sent to the server and used to choose footer and empty texts; 0 is the only case
	 * that updates TheNewTag's pending-student count. Overwritten from the arguments in
	 * onActivityCreated.
	 */
	private int showType = 1;

	private MaterialRefreshLayout materialRefreshLayout;
	private Api_Common apiComm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for Adapter.getView, which inflates each row with it.
		this.inflater = inflater;
		return this.initView(inflater, R.layout.fragment_students);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		apiComm = new Api_Common(getActivity());
		// Requires arguments to have been set on the fragment; the value is read here, before
		// onResume starts the first load.
		showType = getArguments().getInt("showType");
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);
		mListView = (PageListView) v.findViewById(R.id.mlistview);
		btnReply = (Button) v.findViewById(R.id.btn_reply);
		// The fragment itself handles the click in onClick, where the button acts as a login link
		// or a retry depending on its text.
		btnReply.setOnClickListener(this);

		materialRefreshLayout = (MaterialRefreshLayout) v
				.findViewById(R.id.mMaterialRefresh);
		materialRefreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(
							final MaterialRefreshLayout materialRefreshLayout) {
						// Pull-to-refresh forces page 1 with an empty search; isPullRefresh lets
						// getData close the spinner if a request is already running.
						getData("", 1, true, true);
					}

					@Override
					public void onRefreshLoadMore(
							MaterialRefreshLayout materialRefreshLayout) {

					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Guards against a tap on a row whose position lies beyond the loaded data, such
				// as a footer row.
				if (fansData.size() > position) {

					new DialogStudent(Fragment_Students.this.getActivity(),
							fansData.get(position),
							new DialogStudent.Result() {

								@Override
								public void result(DialogStudent dialog,
										boolean isRemove,
										boolean isJumpYytimeDetail) {
									if (isRemove) {
										apiComm.CacheClean_Getfanslist();

										// Removal runs 500 ms later on the thread that created the
										// Handler; position is the index captured at tap time, so
										// whatever row sits there then is removed.
										new Handler()
												.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																removePosition(position);
															}
														}, 500);
									}
									if (isJumpYytimeDetail) {
										Intent i = new Intent(
												getActivity(),
												Activity_OrderCar_YYTime.class);
										// Reads fansData at the same position; if isRemove was
										// also true, this runs now, before the delayed removal.
										i.putExtra("data", fansData
												.get(position));
										startActivity(i);
										getActivity()
												.overridePendingTransition(
														R.anim.slide_right_in,
														R.anim.slide_left_out);
									}
								}
							}
					).show();
				}
			}
		});

		mListView
				.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
					@Override
					public void onScrollLast() {
						// The footer page number is the one given to setFooterMsg: the next page
						// when more pages exist, otherwise -1. getData skips non-positive page
						// numbers, so scrolling past the last page loads nothing.
						getData(mListView.getFooterPageNum(), true);
					}

					@Override
					public void onPageRefresh(View v, int pageNum) {
						getData(pageNum, true);
					}
				});
		return v;
	}

	@Override
	public void initData() {
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);
		// -1 marks the footer as having no next page, so reaching the end triggers no load until
		// real data arrives.
		mListView.setFooterMsg("", -1);
	}

	@Override
	public void onResume() {
		super.onResume();
		int userId = UserKeeper.getUserId(getActivity());
		// A stored user id of 0 or less puts the not-logged-in text on the reply button, which
		// onClick then treats as a login link.
		if (userId <= 0) {
			setError(getString(R.string.nologin_tips));
		} else {
			// Reloads page 1 on every resume, replacing the current rows.
			getData(1, false);
		}
	}

	private void getData(int pageNum, boolean isForce) {
		getData("", pageNum, isForce, false);
	}

	private void getData(String searchField, final int pageNum,
			final boolean isForce, final boolean isPullRefresh) {
		// A pull-refresh arriving while a request runs only closes the spinner; the running
		// request's callback fills the list.
		if (isPullRefresh && isGetData) {
			materialRefreshLayout.finishRefresh();
		}
		// Page numbers of 0 or less, such as the -1 'no next page' footer, and overlapping calls
		// are ignored.
		if (pageNum > 0 && !isGetData) {
			// Page 1 starts over: the list is emptied and the reply button hidden before the
			// request goes out.
			if (pageNum == 1) {
				mAdapter.clear();
				btnReply.setVisibility(View.GONE);
			}
			mListView.showProgress("加载中...", pageNum, isPullRefresh);
			isGetData = true;
			apiComm.Getfanslist(isForce, showType, searchField, pageNum, 10,
					new ApiRequest() {
						@Override
						public void onResult(final BeanRequest bean) {

							// Cleared first, so any result, including a failure, lets the next
							// load through.
							isGetData = false;
							if (pageNum == 1) {
								materialRefreshLayout.finishRefresh();// 刷新完成
							}
							if (!bean.isSuccess()) {
								setError(bean.getErrInfo());
							} else {
								if (bean.getData() instanceof JSONArray) {
									Type listType = new TypeToken<ArrayList<BeanFans>>() {
									}.getType();
									ArrayList<BeanFans> list = new Gson()
											.fromJson(bean.getData().toString(),
													listType);

									if (list != null && list.size() > 0) {
										// Example: page 2 of 5 sets footer page 3, so scrolling on
										// requests page 3; page 5 of 5 instead shows the
										// total-count text for the current showType with -1.
										if (bean.getPage().getPageNumber() < bean
												.getPage().getPageCount()) {
											mListView.setFooterMsg("下一页", bean
													.getPage().getPageNumber() + 1);
										} else {
											String fmsg = "";
											if (showType == 0) {
												fmsg = "共" + bean.getPage().getTotalCount() + "位学员待认证，请受理";
											}else if (showType == 1) {
												fmsg = "共" + bean.getPage().getTotalCount() + "位学员";
											}else if (showType == 2) {
												fmsg = "共" + bean.getPage().getTotalCount() + "位";
											}else if (showType == 3) {
												fmsg = "共" + bean.getPage().getTotalCount() + "位学员已毕业";
											}else {
												fmsg = "共" + bean.getPage().getTotalCount() + "位";
											}

											
											mListView.setFooterMsg(fmsg, -1);
										}
										// Page 1 replaces the rows rather than appending to them.
										if (pageNum == 1) {
											mAdapter.clear();
										}

										fansData.addAll(list);
										mAdapter.notifyDataSetChanged();
										
										// Only a forced load of the pending category (0) updates
										// the new-student count, and it uses the rows loaded so
										// far, not the server total.
										if (isForce && showType == 0) {
											TheNewTag.setOrderCarStudent(
													getActivity(),
													fansData.size());
										}
									} else {
										// An empty list on page 1 shows the empty-category text;
										// on later pages it just clears the footer.
										if (pageNum == 1) {
											setNull();
										} else {
											mListView.setFooterMsg("", -1);
										}
									}
								} else {
									// Same handling when the response data is not a JSON array.
									if (pageNum == 1) {
										setNull();
									} else {
										mListView.setFooterMsg("", -1);
									}
								}
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply:
			// The button text decides the action. When it equals the not-logged-in text, the
			// stored user info is reset and the login screen opens. Any other text, such as an
			// error or empty message, retries page 1 with a forced load.
			if (TextUtils.equals(btnReply.getText(), getString(R.string.nologin_tips))) {
				UserKeeper.keepUserInfo(getActivity(), null);
				Intent i = new Intent(getActivity(), Activity_Login.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						android.R.anim.fade_out);
			}else {
				getData(1, true);
			}
			break;
		}
	}

	/**
	 * Reads fansData directly, so row positions match list indices; getItem and getItemId return
	 * placeholders, and click handling indexes fansData instead.
	 */
	private class Adapter extends BaseAdapter {

		/**
		 * Holder of the row bound most recently; a new one is made for fresh rows, and recycled
		 * rows get theirs back from the view tag.
		 */
		private ViewHolder holder = null;

		public void clear() {
			fansData = new ArrayList<BeanFans>();
			Adapter.this.notifyDataSetChanged();
		}

		public void remove(int position) {
			if (position < fansData.size()) {
				fansData.remove(position);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return fansData == null ? 0 : fansData.size();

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_students,
						parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.stu_name);
				holder.telno = (TextView) convertView
						.findViewById(R.id.stu_telno);
				holder.time = (TextView) convertView
						.findViewById(R.id.stu_time);
				holder.mHead = (CircularImage) convertView
						.findViewById(R.id.stu_head);
				holder.yytime = (TextView) convertView
						.findViewById(R.id.stu_yytime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BeanFans bean = fansData.get(position);
			holder.name.setText(Common.doNullStr(bean.getNickname()));
			// Keeps only the part of createTime before the first space, e.g. the date from a 'date
			// time' string.
			holder.time.setText(Common.doNullStr(bean.getCreateTime()).split(
					" ")[0]);
			holder.telno.setText("电话：" + Common.doNullStr(bean.getMobile()));
			// Booked hours are shown in green and cancelled hours in red, both formatted by
			// Common.formatYytime.
			holder.yytime
					.setText(Html
							.fromHtml("已约：<font color=\"#009688\">"
									+ Common.formatYytime(bean.getYytime())
									+ "</font>小时"
									+ "\t\t"
									+ "取消：<font color=\"#e51c23\">"
									+ Common.formatYytime(bean.getQxtime())
									+ "</font>小时"));

			ImageLoader.getInstance().displayImage(bean.getHeadimgurl(),
					holder.mHead, SoftApplication.imageOptionsHead);

			return convertView;
		}

		private final class ViewHolder {
			private TextView name;
			private TextView telno;
			private TextView time;
			private CircularImage mHead;
			private TextView yytime;
		}
	}

	private final int REQ_DETAIL = 11;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results that carry data are handled; a REQ_DETAIL result forces a reload of page
		// 1.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == REQ_DETAIL) {
				getData(1, true);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows errInfo on the reply button, empties the list and hides the progress indicator, so a
	 * later click on the button retries.
	 */
	private void setError(String errInfo) {
		btnReply.setVisibility(View.VISIBLE);
		mAdapter.clear();
		mListView.hidePrigress(null);
		btnReply.setText(errInfo);
	}

	private void setNull() {
		btnReply.setVisibility(View.VISIBLE);
		mAdapter.clear();
		mListView.hidePrigress(null);
		// Category 0 also resets the pending-student count to 0; showType values outside 0 to 3
		// leave the button text unchanged.
		if (showType == 0) {
			btnReply.setText("没有\"待处理\"的学员");
			TheNewTag.setOrderCarStudent(
					getActivity(),
					0);
		}else if (showType == 1) {
			btnReply.setText("没有\"已认证\"的学员");
		}else if (showType == 2) {
			btnReply.setText("没有\"已拒绝\"的学员");
		}else if (showType == 3) {
			btnReply.setText("没有\"已毕业\"的学员");
		}
	}

	/**
	 * Fades out the row at the given position, slides the following rows up
	 * by one row height, and removes the item from the adapter once the
	 * animations have finished.
	 */
	private void removePosition(final int position) {

		// Adapter position minus this value gives the child index. Example: first visible 3,
		// position 5 gives child 2.
		final int firstVisibleItem = mListView.getFirstVisiblePosition();

		final ArrayList<Animator> animators = new ArrayList<Animator>();

		// Figure out where views are going. The row is null when it scrolled off before the
		// delayed removal; it is then removed without fading.
		final View viewToRemove = mListView.getChildAt(position
				- firstVisibleItem);
		final int viewHeight = viewToRemove == null ? 0 : viewToRemove.getHeight();
		final int dividerHeight = mListView.getDividerHeight();

		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(viewToRemove,
				"alpha", 1, 0);
		if (viewToRemove != null)
			animators.add(alphaAnim);

		int start = 0;
		// Only rows below the removed one move, each starting 100 ms after the previous, upward by
		// one row plus divider. Example: position 5, first visible 3, 6 children: children 3 to 5
		// move with delays 0, 100 and 200 ms.
		for (int i = Math.max(0, position - firstVisibleItem + 1); i < mListView.getChildCount(); i++) {
			final View view = mListView.getChildAt(i);
			ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view,
					"translationY", 0, -viewHeight - dividerHeight);
			translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			translateAnim.setStartDelay(start);
			start += 100;
			animators.add(translateAnim);
		}

		// Handle animator listener
		AnimatorSet set = new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animator animation) {
				// Data is removed only after the animations end. Every child's alpha and
				// translation is then reset, because the recycled views now show the shifted rows.
				mAdapter.remove(position);

				for (int i = 0; i < mListView.getChildCount(); ++i) {
					final View view = mListView.getChildAt(i);
					view.setAlpha(1);
					view.setTranslationY(0);
				}

				// When no further page exists, the footer is rewritten with the new row count.
				if (mListView.getFooterPageNum() == -1) {
					mListView.setFooterMsg(
							"加载完毕，共" + mAdapter.getCount() + "条记录", -1);
				}
				
				// For category 0 the pending count follows the rows that remain, and the host
				// activity's pending badge hides once none are left.
				if (showType == 0) {

					TheNewTag.setOrderCarStudent(
							getActivity(),
							fansData.size());
					if (getActivity() instanceof Activity_Students) {
						if (fansData.size() <= 0) {
							((Activity_Students)getActivity()).imgPendingNew.setVisibility(View.GONE);
						}
					}
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		set.playTogether(animators);
		set.start();

	}
}
