/*
 * Builds and edits the bookable time slots for one part of the day, chosen by the TimeType
 * attribute, where each slot has a user limit and a price. The add button opens a
 * DialogOrdercarTimeFee, and each new slot starts where the previous one ended. Slots are stored
 * in TimeList, keyed by "start - end", and its insertion order is the row order. Each row is a
 * SettingTimeItemFee, and the change callback set in createItem trims later slots after a range
 * edit and redraws through setData. The add button hides once a slot reaches the end of the
 * period, and changes report the summed user count to the OnChangeListener.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanTimeList;
import com.jx885.coach.dialog.DialogOrdercarTimeFee;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SettingTimeAreaFee extends RelativeLayout {

	public static final String START_MORNING = "00:00";
	public static final String END_MORNING = "12:00";
	public static final String START_AFTERMOON = "12:00";
	public static final String END_AFTERMOON = "18:00";
	public static final String START_EVENING = "18:00";
	public static final String END_EVENING = "00:00";
	/**
	 * 0, 1 or 2 selects the morning, afternoon or evening bounds in setDefTimeRange; any other
	 * value sets no title and leaves the bounds as they already are.
	 */
	private int timeType = 0;
	/**
	 * Where the next new slot begins; each added or loaded slot moves it forward, while
	 * def_end_time stays at the end of the period.
	 */
	private String def_start_time = START_MORNING;
	private String def_end_time = END_MORNING;

	private Context context;
	private LinearLayout mLayoutItem;
	/**
	 * Keys are the "start - end" text at creation time, and the LinkedHashMap order is both the
	 * row order and the order getData returns.
	 */
	private LinkedHashMap<String, SettingTimeItemFee> TimeList;
	private TextView tvTimeType;
	private Button btnClean, btnAdd;
	private View layoutTitle;

	final int MSG_ADDITEM = 0x15;

	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The slot was put into TimeList before this message was sent, so getCount already
			// includes it.
			case MSG_ADDITEM:
				SettingTimeItemFee item = (SettingTimeItemFee) msg.obj;
				mLayoutItem.addView(item);
				layoutTitle.setVisibility(View.VISIBLE);
				setAddButtonVisibility(item.getEndTime());
				if (listener != null) {
					listener.result(getCount());
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public SettingTimeAreaFee(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public SettingTimeAreaFee(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init(attr);
	}

	@SuppressLint("NewApi")
	public SettingTimeAreaFee(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		this.context = context;
		init(attr);
	}

	/**
	 * Receives the total user limit over all slots after an add, a clear or a range edit.
	 */
	public interface OnChangeListener {
		void result(int count);
	}

	private OnChangeListener listener;

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	private void init(AttributeSet attr) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.setting_timearea_fee, this, true);
		TimeList = new LinkedHashMap<String, SettingTimeItemFee>();
		mLayoutItem = (LinearLayout) findViewById(R.id.time_layout);
		tvTimeType = (TextView) findViewById(R.id.time_all_title);
		layoutTitle = findViewById(R.id.time_layout_head);

		btnClean = (Button) findViewById(R.id.time_clean_item);
		btnClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// TimeList itself is passed in, so setData clears it before copying and nothing
				// gets copied; the empty branch then resets the defaults, shows the add button and
				// hides the header.
				setDefTimeRange();
				setData(TimeList);// 重置列表
				if (listener != null) {
					listener.result(getCount());
				}
			}
		});
		btnAdd = (Button) findViewById(R.id.time_add_item);
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is bounded by def_start_time and def_end_time, so a new slot can only
				// fall in what is left of the period.
				DialogOrdercarTimeFee dialog = new DialogOrdercarTimeFee(getContext(), true, def_start_time, def_end_time, 1, 0, new DialogOrdercarTimeFee.ResultOk() {

					@Override
					public void result(String startTime, String endTime, int count, int money) {
						// Moving the start forward makes successive slots fill the period in
						// order.
						def_start_time = endTime;
						SettingTimeItemFee item = createItem(startTime, endTime, count, money);
						TimeList.put(startTime + " - " + endTime, item);

						handler.sendMessage(handler.obtainMessage(MSG_ADDITEM, item));
					}
				});
				dialog.show();
			}
		});

		// TimeType must be read before setDefTimeRange runs, or the title and default range would
		// follow type 0.
		TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.Time);
		timeType = typedArray.getInt(R.styleable.Time_TimeType, 0);
		typedArray.recycle();

		// 按时间段截取
		setDefTimeRange();
	}

	private void setDefTimeRange() {
		if (timeType == 0) {
			tvTimeType.setText("上午");
			def_start_time = START_MORNING;
			def_end_time = END_MORNING;
		} else if (timeType == 1) {
			tvTimeType.setText("下午");
			def_start_time = START_AFTERMOON;
			def_end_time = END_AFTERMOON;
		} else if (timeType == 2) {
			tvTimeType.setText("晚上");
			def_start_time = START_EVENING;
			def_end_time = END_EVENING;
		}
	}

	/**
	 * Hides the add button once a slot ends exactly at the end of the period; e.g. with timeType
	 * 1, an end of "18:00" hides it and "17:00" shows it.
	 */
	private void setAddButtonVisibility(String endTime) {
		if (timeType == 0 && endTime.equals(END_MORNING) || timeType == 1 && endTime.equals(END_AFTERMOON)
				|| timeType == 2 && endTime.equals(END_EVENING)) {
			btnAdd.setVisibility(View.GONE);
		} else {
			btnAdd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sums each row's displayed count; an empty map gives 0.
	 */
	public int getCount() {
		int count = 0;
		for (Map.Entry<String, SettingTimeItemFee> item : TimeList.entrySet()) {
			count += item.getValue().getCount();
		}
		return count;
	}

	public ArrayList<BeanTimeList> getData() {
		ArrayList<BeanTimeList> list = new ArrayList<BeanTimeList>();
		// timeType + 1：1 上午、2 下午、3 晚上
		for (Map.Entry<String, SettingTimeItemFee> entry : TimeList.entrySet()) {
			SettingTimeItemFee item = entry.getValue();
			BeanTimeList bean = new BeanTimeList(timeType + 1, item.getStartTime(), item.getEndTime(), item.getCount(), item.getMoney());
			list.add(bean);
		}
		return list;
	}

	/**
	 * Rebuilds the rows from saved beans, in the order the Set iterates.
	 */
	public void setData(Set<BeanTimeList> list) {
		TimeList = new LinkedHashMap<String, SettingTimeItemFee>();
		mLayoutItem.removeAllViews();
		if (list != null && list.size() > 0) {
			int count = 0;
			// An item ending at midnight counts as the evening's latest end (SettingTimeArea.endValue).
			String _maxTime = null;// 时间段范围内的最大时间项
			for (BeanTimeList item : list) {
				SettingTimeItemFee itemTime = createItem(item.getBeginTime(), item.getEndTime(), item.getLimitUserCount(), item.getPayMoney());
				TimeList.put(item.getBeginTime() + " - " + item.getEndTime(), itemTime);
				// 添加
				mLayoutItem.addView(itemTime);

				// Times compare as numbers with the colon removed, e.g. "09:30" becomes 930; an
				// end of "00:00" becomes 0 and so never moves def_start_time forward.
				if (Integer.valueOf(item.getEndTime().replace(":", "")) > Integer.valueOf(def_start_time.replace(":", ""))) {
					def_start_time = item.getEndTime();
				}

				if (_maxTime == null || SettingTimeArea.endValue(timeType, item.getEndTime()) > SettingTimeArea.endValue(timeType, _maxTime)) {
					_maxTime = item.getEndTime();
				}

				count += item.getLimitUserCount();
			}
			setAddButtonVisibility(_maxTime);
		} else {
			// 无任何设置时
			btnAdd.setVisibility(View.VISIBLE);
			// 按时间段截取
			setDefTimeRange();
		}
	}

	/**
	 * Rebuilds the rows from the given map and sets the add button from the latest end. Unlike the
	 * Set overload, it also shows or hides the header and keeps def_start_time when the map is not
	 * empty.
	 */
	public void setData(LinkedHashMap<String, SettingTimeItemFee> list) {
		TimeList.clear();
		mLayoutItem.removeAllViews();
		if (list != null && list.size() > 0) {
			TimeList.putAll(list);
			layoutTitle.setVisibility(View.VISIBLE);
			int count = 0;
			String _maxTime = null;
			for (Map.Entry<String, SettingTimeItemFee> entry : TimeList.entrySet()) {
				SettingTimeItemFee item = entry.getValue();
				mLayoutItem.addView(item);
				if (_maxTime == null || SettingTimeArea.endValue(timeType, item.getEndTime()) > SettingTimeArea.endValue(timeType, _maxTime)) {
					_maxTime = item.getEndTime();
				}
				count += item.getCount();
			}
			setAddButtonVisibility(_maxTime);
		} else {
			// 无任何设置时
			btnAdd.setVisibility(View.VISIBLE);
			setDefTimeRange();
			layoutTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a row and wires its edit callback; the startTime captured here identifies the row
	 * when it reports a range change.
	 */
	private SettingTimeItemFee createItem(String startTime, String endTime, int count, double money) {
		SettingTimeItemFee item = new SettingTimeItemFee(getContext());
		item.setOnChangeTimeListener(new SettingTimeItemFee.OnChangeTimeListener() {

			@Override
			public void result(SettingTimeItemFee changedItem, boolean isModify, String newEndTime, int newCount, int newMoney) {
				if (isModify) {
					// 保留修改项之前的时间段，之后的时间段丢弃
					LinkedHashMap<String, SettingTimeItemFee> listTimeArea = new LinkedHashMap<String, SettingTimeItemFee>();
					for (Map.Entry<String, SettingTimeItemFee> entry : TimeList.entrySet()) {
						SettingTimeItemFee item = entry.getValue();
						// Example: with rows starting 08:00, 09:00 and 10:00, editing the 09:00
						// row keeps 08:00, updates 09:00 with the new count and money, and drops
						// 10:00, so later slots must be added again.
						int _startTime = Integer.valueOf(entry.getKey().split(" - ")[0].replace(":", ""));
						int _oldStartTime = Integer.valueOf(startTime.replace(":", ""));
						if (_startTime < _oldStartTime) {
							listTimeArea.put(entry.getKey(), item);
						} else {
							if (_startTime == _oldStartTime) {
								item.setUserCount(newCount);
								item.setPayMoney(newMoney);
								listTimeArea.put(entry.getKey(), item);
							}
						}
					}
					// The next added slot will begin at the edited row's new end.
					def_start_time = newEndTime;
					setData(listTimeArea);
				}

				if (listener != null) {
					listener.result(getCount());
				}
			}
		});
		item.setData(startTime, endTime, count, money);
		return item;
	}

}
