/*
 * Shows every reservation slot of one day for one car and lets the coach inspect and remove the
 * students booked into a slot. onCreate reads the day, the car and the slot list from the
 * launching intent. addTimeLayout then sorts the slots and builds one ReleaseTime row per slot
 * under morning, afternoon and evening headers, recording each row in itemDataView by slot id.
 * Tapping a booked row fetches its users through getReserveuserList, and the network result
 * reaches the UI through handler. Deleting a user from the dialog runs delResUser and updates the
 * matching row, and isNeedRefresh, handed back whenever this screen closes, tells the caller to
 * reload.
 */
package com.jx885.coach.ui.ordercar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanReserveList;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.dialog.DialogOrdercarUserList;
import com.jx885.coach.ui.Activity_Invite;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ObservableScrollView;
import com.jx885.coach.view.ReleaseTime;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class Activity_OrderCar_Info_Date extends BaseActivity implements ObservableScrollView.Callbacks {

	private LayoutInflater mInflater;
	private BeanCarInfo mCarInfo = new BeanCarInfo();
	private ArrayList<BeanReserveList> ReserveData = new ArrayList<BeanReserveList>();

	// view
	private ObservableScrollView mObservableScrollView;
	private View mStickyView;
	private View mPlaceholderView;
	private TextView mStickyDate;
	private TextView mStickyWeek;
	private TextView mStickyNumberplate;
	private LinearLayout mLayoutDatas;
	private LinearLayout mLayoutTips;

	/**
	 * Slot rows keyed by the slot id passed to createReserveTimeItem, so a delete result carrying
	 * only that id can find the row to update.
	 */
	private HashMap<Integer, ReleaseTime> itemDataView = new HashMap<Integer, ReleaseTime>();
	/**
	 * Becomes true once any user is removed here or on the user-list screen, and is returned so
	 * the previous screen knows its data is stale.
	 */
	private boolean isNeedRefresh = false;

	// ***************************Handler消息****************************
	final int MSG_LIST_SUCC = 21;
	final int MSG_LIST_ERROR = 22;
	final int MSG_DEL_ERROR = 23;
	final int MSG_DEL_SUCC = 24;

	/**
	 * Network callbacks post here instead of touching views, so dialogs, toasts and row updates
	 * run on the thread that created the handler, the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_SUCC:
				// The dialog title and the delete callback use the extra_ fields set just before
				// MSG_LIST_SUCC was posted, so they always refer to the slot whose list was
				// fetched.
				DialogOrdercarUserList dialog = new DialogOrdercarUserList(Activity_OrderCar_Info_Date.this, extra_starttime + " - " + extra_endtime, (ArrayList<BeanReserveUser>) msg.obj,
						new DialogOrdercarUserList.Result() {
							@Override
							public void delUser(int ReserveId) {
								delResUser(extra_reserveid, ReserveId);
							}
						});
				dialog.show();
				break;

			case MSG_LIST_ERROR:
				UtilToast.showErr(Activity_OrderCar_Info_Date.this, msg.obj + "");
				break;

			case MSG_DEL_ERROR:
				UtilToast.showErr(Activity_OrderCar_Info_Date.this, msg.obj + "");
				break;

			case MSG_DEL_SUCC:
				isNeedRefresh = true;

				// obj is the slot id given to delResUser; one user is reported removed because the
				// dialog deletes a single reservation per call.
				int ReserveDateId = (int) msg.obj;
				if (itemDataView.containsKey(ReserveDateId)) {
					itemDataView.get(ReserveDateId).updateDataDelResUser(1);
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	private String doDay;
	private int limitUserCount;
	private int reserveCount;

	/**
	 * Slot id and time range of the last successfully fetched user list, kept so the dialog's
	 * delete callback knows which slot row to update.
	 */
	private int extra_reserveid;
	private String extra_starttime = "";
	private String extra_endtime = "";

	// ***************************生命周期****************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_ordercar_info_date);

		mInflater = LayoutInflater.from(this);

		super.onCreate(savedInstanceState);
		super.initActionbar();

		// The action-bar back button returns the same result as the hardware back key in
		// onKeyDown.
		mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {

			@Override
			public void OnClickListener(View v) {

				Intent i = new Intent();
				i.putExtra("isNeedRefresh", isNeedRefresh);
				setResult(Activity.RESULT_OK, i);
				overridePendingTransitionFinish();
			}
		});

		Bundle b = getIntent().getExtras();
		if (null != b) {
			doDay = b.getString("date");
			mCarInfo = (BeanCarInfo) b.getSerializable("CarInfo");
			ReserveData = (ArrayList<BeanReserveList>) b.getSerializable("data");
		}

		// The sticky text views are only assigned in initView, so these lines rely on initView
		// having already run by this point.
		String week = UtilTime.getWeekOfDate(doDay);
		mStickyDate.setText(doDay);
		mStickyWeek.setText(week);
		mStickyNumberplate.setText(mCarInfo.getName());

		addTimeLayout();
	}

	// ***************************UI****************************
	@Override
	public void initView() {
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		mObservableScrollView.setCallbacks(this);
		mStickyView = findViewById(R.id.sticky);
		mPlaceholderView = findViewById(R.id.placeholder);

		// Re-applies the sticky position after every layout pass, so the header is placed
		// correctly before the user scrolls and after rows are added.
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrollChanged(mObservableScrollView.getScrollY());
			}
		});

		mLayoutDatas = (LinearLayout) findViewById(R.id.layout_datas);

		mStickyDate = (TextView) findViewById(R.id.sticky_date);
		mStickyWeek = (TextView) findViewById(R.id.sticky_week);
		mStickyNumberplate = (TextView) findViewById(R.id.sticky_numberplate);
		mLayoutTips = (LinearLayout) findViewById(R.id.sticky_tips);

		findViewById(R.id.sticky_btn_modify).setOnClickListener(this);
		findViewById(R.id.sticky_btn_notify).setOnClickListener(this);

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.sticky_btn_modify) {
			Intent i = new Intent(this, Activity_OrderCar_Setting_Date.class);
			i.putExtra("showType", 1);
			i.putExtra("date", doDay);
			i.putExtra("CarInfo", mCarInfo);
			startActivityForResult(i, REQ_RE_SETTING);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} else if (v.getId() == R.id.sticky_btn_notify) {

			Intent i = new Intent(this, Activity_Invite.class);
			i.putExtra("showType", 1);
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onScrollChanged(int scrollY) {
		// Keeps the sticky header at the placeholder until it scrolls past, then pins it to the
		// top: with placeholder top 300, scrollY 100 gives 300 and scrollY 500 gives 500.
		mStickyView.setTranslationY(Math.max(mPlaceholderView.getTop(), scrollY));
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent() {

	}

	/**
	 * Builds the day's rows from ReserveData; it clears mLayoutDatas first, so calling it again
	 * does not duplicate rows.
	 */
	private void addTimeLayout() {

		mLayoutDatas.removeAllViews();

		limitUserCount = 0;
		reserveCount = 0;

		// Orders slots by start time, so each time-area group below lists its slots from earliest
		// to latest.
		Collections.sort(ReserveData, new Comparator<BeanReserveList>() {
			@Override
			public int compare(BeanReserveList lhs, BeanReserveList rhs) {

				long lt = UtilTime.getDodaySec(lhs.getBeginTime());
				long rt = UtilTime.getDodaySec(rhs.getBeginTime());

				return (int) (lt - rt);
			}
		});

		// Keyed by "begin - end", so two slots with the same range keep only the later bean,
		// placed where the first was inserted; LinkedHashMap preserves the sorted order.
		LinkedHashMap<String, BeanReserveList> mapMorning = new LinkedHashMap<String, BeanReserveList>();
		LinkedHashMap<String, BeanReserveList> mapAftermoon = new LinkedHashMap<String, BeanReserveList>();
		LinkedHashMap<String, BeanReserveList> mapEvening = new LinkedHashMap<String, BeanReserveList>();

		for (BeanReserveList bean : ReserveData) {

			// Only time areas 1, 2 and 3 get rows; a slot with any other value gets no row, but
			// its counts still enter the totals.
			if (bean.getTimeArea() == 1) {
				mapMorning.put(bean.getBeginTime() + " - " + bean.getEndTime(), bean);
			} else if (bean.getTimeArea() == 2) {
				mapAftermoon.put(bean.getBeginTime() + " - " + bean.getEndTime(), bean);
			} else if (bean.getTimeArea() == 3) {
				mapEvening.put(bean.getBeginTime() + " - " + bean.getEndTime(), bean);
			}

			limitUserCount += bean.getLimitUserCount();
			reserveCount += bean.getCurReserveCount();
		}

		// The tips panel appears only when no slot in the day has a reservation.
		if (reserveCount == 0) {
			mLayoutTips.setVisibility(View.VISIBLE);
		} else {
			mLayoutTips.setVisibility(View.GONE);
		}

		// A header is added only for groups that have at least one slot, so empty parts of the day
		// show nothing.
		if (mapMorning.size() > 0) {
			mLayoutDatas.addView(createReserveTitle("上午"));
		}

		for (Map.Entry<String, BeanReserveList> entry : mapMorning.entrySet()) {
			BeanReserveList bean = entry.getValue();

			mLayoutDatas.addView(createReserveTimeItem(bean.getID(), bean.getBeginTime(), bean.getEndTime(), bean.getCurReserveCount(), bean.getLimitUserCount(), bean.getPayMoney()));
		}

		if (mapAftermoon.size() > 0) {
			mLayoutDatas.addView(createReserveTitle("下午"));
		}

		for (Map.Entry<String, BeanReserveList> entry : mapAftermoon.entrySet()) {
			BeanReserveList bean = entry.getValue();

			mLayoutDatas.addView(createReserveTimeItem(bean.getID(), bean.getBeginTime(), bean.getEndTime(), bean.getCurReserveCount(), bean.getLimitUserCount(), bean.getPayMoney()));
		}

		if (mapEvening.size() > 0) {
			mLayoutDatas.addView(createReserveTitle("晚上"));
		}

		for (Map.Entry<String, BeanReserveList> entry : mapEvening.entrySet()) {
			BeanReserveList bean = entry.getValue();

			mLayoutDatas.addView(createReserveTimeItem(bean.getID(), bean.getBeginTime(), bean.getEndTime(), bean.getCurReserveCount(), bean.getLimitUserCount(), bean.getPayMoney()));
		}

	}

	private View createReserveTitle(String area) {

		View v = mInflater.inflate(R.layout.release_time_title, null);
		((TextView) v.findViewById(R.id.timearea_title)).setText(area);

		return v;
	}

	/**
	 * curCount is captured when the row is built, so later deletions do not change whether a tap
	 * opens the user list.
	 */
	private View createReserveTimeItem(final int ReserveId, final String startTime, final String endTime, final int curCount, final int limitCount, double money) {

		ReleaseTime item = new ReleaseTime(this);
		item.setData(startTime, endTime, curCount, limitCount);

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty slots ignore taps, so no request is made for a slot known to have no
				// users.
				if (curCount > 0) {
					getReserveuserList(startTime, endTime, ReserveId);
				}
			}
		});

		itemDataView.put(ReserveId, item);

		return item;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press, not auto-repeats, sets the result and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent i = new Intent();
			i.putExtra("isNeedRefresh", isNeedRefresh);
			setResult(Activity.RESULT_OK, i);
			overridePendingTransitionFinish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 获取预约人
	private void getReserveuserList(final String startTime, final String endTime, final int ReserveId) {

		showProgDialog();

		Api_OrderCar api = new Api_OrderCar(this);
		api.ReserveuserList(ReserveId, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {

				hideProgDialog();

				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_LIST_ERROR, bean.getErrInfo()));
				} else {
					if (!(bean.getData() instanceof JSONArray)) {
						handler.sendMessage(handler.obtainMessage(MSG_LIST_ERROR, "无数据"));
						return;
					}

					Type listType = new TypeToken<ArrayList<BeanReserveUser>>() {
					}.getType();
					Gson gson = new Gson();
					ArrayList<BeanReserveUser> list = gson.fromJson(bean.getData().toString(), listType);
					if (list != null && list.size() > 0) {

						// The slot id and times are stored before posting, so the handler reads
						// the values for this request.
						extra_reserveid = ReserveId;
						extra_starttime = startTime;
						extra_endtime = endTime;

						handler.sendMessage(handler.obtainMessage(MSG_LIST_SUCC, list));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_LIST_ERROR, "无数据"));
					}
				}
			}

		});
	}

	// 删除预约人
	private void delResUser(final int ReserveDateId, final int ReserveId) {

		showProgDialog();

		Api_OrderCar api = new Api_OrderCar(this);
		api.SetReserveStatus(ReserveId, 2, new ApiRequest() {
			@Override
			public void onResult(BeanRequest bean) {

				hideProgDialog();

				if (!bean.isSuccess()) {
					handler.sendMessage(handler.obtainMessage(MSG_DEL_ERROR, bean.getErrInfo()));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_DEL_SUCC, ReserveDateId));
				}
			}
		});
	}

	private final int REQ_REFRESH = 11;
	private final int REQ_RE_SETTING = 12;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results without RESULT_OK or without data are ignored entirely.
		if (Activity.RESULT_OK == resultCode && null != data) {
			if (requestCode == REQ_REFRESH) {
				// The -1 defaults make a result missing either extra skip the update.
				int delUserCount = data.getIntExtra("delUserCount", -1);
				int ReserveDateId = data.getIntExtra("ReserveDateId", -1);

				// A user-list screen result carrying delUserCount 2 and ReserveDateId 7 marks the
				// data as changed and passes 2 to row 7.
				if (delUserCount > 0 && ReserveDateId > 0) {
					isNeedRefresh = true;

					if (itemDataView.containsKey(ReserveDateId)) {
						itemDataView.get(ReserveDateId).updateDataDelResUser(delUserCount);
					}
				}
			} else if (requestCode == REQ_RE_SETTING) {
				// When the day's settings change, this screen's slot list is stale, so it passes
				// the refresh flag up and closes instead of redrawing.
				boolean needRefresh = data.getBooleanExtra("isNeedRefresh", false);
				if (needRefresh) {
					Intent i = new Intent();
					i.putExtra("isNeedRefresh", needRefresh);
					setResult(Activity.RESULT_OK, i);
					overridePendingTransitionFinish();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
