/*
 * Edits the bookable time slots for one part of the day: morning, afternoon or evening, chosen by
 * the TimeType attribute. Slots are kept in TimeList, keyed by "start - end" in insertion order,
 * and their SettingTimeItem views sit in mLayoutItem; each setData call rebuilds both. The add
 * button opens DialogOrdercarTime starting from def_start_time, which moves forward to each new
 * slot's end; the button hides once a slot reaches the period's end. Totals go out through
 * OnChangeListener, and getData exports the slots as BeanTimeList objects.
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
import com.jx885.coach.dialog.DialogOrdercarTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SettingTimeArea extends RelativeLayout {
	
	
	/* start and end */
	public static final String START_MORNING = "00:00";
	public static final String END_MORNING = "12:00";
	public static final String START_AFTERMOON = "12:00";
	public static final String END_AFTERMOON = "18:00";
	public static final String START_EVENING = "18:00";
	/**
	 * Times are compared as integers with the colon removed, so "18:30" becomes 1830 and "00:00"
	 * becomes 0, except as an evening end (see endValue).
	 */
	public static final String END_EVENING = "00:00";
	
	/**
	 * Read from the TimeType attribute in init. For a value outside 0-2, setDefTimeRange changes
	 * nothing, so the morning defaults remain.
	 */
	private int timeType = 0;//timeType 0/1/2----上午/下午/晚上
	/**
	 * Start time offered for the next added slot. def_end_time is the period's upper bound passed
	 * to the dialog.
	 */
	private String def_start_time = START_MORNING;
	private String def_end_time = END_MORNING;
	private TextView tvTimeType;
	private Button btnClean,btnAdd;
	private LinearLayout mLayoutItem;

	/**
	 * Key is "HH:mm - HH:mm" and the value is the item's view; iteration order is insertion order,
	 * and it matches the order of views in mLayoutItem.
	 */
	private LinkedHashMap<String,SettingTimeItem> TimeList;
	private OnChangeListener listener;
	public void setOnChangeListener(OnChangeListener listener){
		this.listener = listener;
	}

    final int MSG_ADDITEM = 0x15;
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_ADDITEM){
				// Adds the view on the handler's looper. The add button's visibility follows this
				// new item's end, and the new total is reported.
				SettingTimeItem item = (SettingTimeItem)msg.obj;
				mLayoutItem.addView(item);//view列表显示
				setAddButtonVisibility(item.getEndTime());//根据结束时间设置添加按钮显示与否
				if(listener != null)
					listener.result(getCount());
			}
			super.handleMessage(msg);
		};
	};

	private Context context;

	public SettingTimeArea(Context context) {
		super(context);
        this.context = context;
        init(null);
	}

	public SettingTimeArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        init(attrs);
	}

	@SuppressLint("NewApi")
	public SettingTimeArea(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
        init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.setting_timearea, this, true);

		this.TimeList = new LinkedHashMap<>();
		
		this.mLayoutItem = (LinearLayout) findViewById(R.id.time_layout);
		this.tvTimeType = (TextView) findViewById(R.id.time_all_title);//上下午标题
		
		/* clean按钮 */
		this.btnClean = (Button) findViewById(R.id.time_clean_item);
		this.btnClean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing TimeList itself: setData clears TimeList first, so the argument is then
				// empty, and the area resets to no slots with the add button shown.
				setDefTimeRange();//上下午等不同的def_start_time，def_end_time
				setData(TimeList);
				if(listener != null)
		        	listener.result(getCount());
			}
		});
		/* 添加按钮 */
		this.btnAdd = (Button) findViewById(R.id.time_add_item);
		this.btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is bounded by def_start_time and def_end_time and opens with a user
				// count of 1.
				new DialogOrdercarTime(getContext(),true,def_start_time,def_end_time,1,new DialogOrdercarTime.ResultOk(){
					@Override
					public void result(String startTime, String endTime, int userCount) {
						// Chains slots: after 08:00-10:00 the next dialog opens at 10:00.
						def_start_time = endTime;//设置上一时间段的end为下一时间段的start
						SettingTimeItem item = createItem(startTime, endTime, userCount);
						TimeList.put(startTime+" - "+endTime,item);
						
						// The view is not added here but through MSG_ADDITEM, so the layout change
						// runs in the handler's message loop.
						handler.sendMessage(handler.obtainMessage(MSG_ADDITEM, item));//view列表显示
					}
				}).show();
			}
		});
		
		// TimeType defaults to 0, the morning. setDefTimeRange comes after this read because it
		// depends on timeType and on tvTimeType already being found.
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.Time);
		timeType = a.getInt(R.styleable.Time_TimeType, 0);//根据type决定处理逻辑
		a.recycle();
		setDefTimeRange();
	}

	private void setDefTimeRange(){
		if(timeType == 0){
			tvTimeType.setText("上午");
			def_start_time = START_MORNING;
			def_end_time = END_MORNING;
		}else if(timeType == 1){
			tvTimeType.setText("下午");
			def_start_time = START_AFTERMOON;
			def_end_time = END_AFTERMOON;
		}else if(timeType == 2){
			tvTimeType.setText("晚上");
			def_start_time = START_EVENING;
			def_end_time = END_EVENING;
		}
	}
	
	/** setting the add-button visible when the current end time is not the maximum time of timeType */
	private void setAddButtonVisibility(String endTime){
		// This is an exact string match, so the evening counts as full only when a slot ends at
		// "00:00".
		if((timeType ==0 && endTime.equals(END_MORNING)) || 
				(timeType == 1 && endTime.equals(END_AFTERMOON))||
				(timeType == 2 && endTime.equals(END_EVENING))){
			btnAdd.setVisibility(View.GONE);
		}else{
			btnAdd.setVisibility(View.VISIBLE);
		}
	}
	
	/** return the sum of user count */
	public int getCount(){
		// Sums each item's own count; it returns 0 when there are no slots.
		int count = 0;
		for(Map.Entry<String, SettingTimeItem> entry : TimeList.entrySet()) {
			count += entry.getValue().getCount();
		}
		return count;
	}

	/** return the time slots of this area as beans */
	public ArrayList<BeanTimeList> getData(){
		ArrayList<BeanTimeList> list = new ArrayList<BeanTimeList>();
		for(Map.Entry<String, SettingTimeItem> entry : TimeList.entrySet()) {
			SettingTimeItem item = entry.getValue();

			// The bean's type is timeType + 1, that is 1, 2 or 3 for morning, afternoon or
			// evening; the fee is always 0.0.
			BeanTimeList bean = new BeanTimeList(timeType+1,item.getStartTime(),item.getEndTime(),
					item.getCount(),0.0);
			list.add(bean);
		}
		
		return list;
	}
	
	/** fill the view with the input data */
	public void setData(Set<BeanTimeList> list){
		// A fresh map replaces TimeList, and removeAllViews detaches the previous items before
		// rebuilding.
		TimeList = new LinkedHashMap<String,SettingTimeItem>();
		mLayoutItem.removeAllViews();//reset the view
		// Empty or null input leaves no slots, shows the add button and restores the period
		// defaults.
		if(list==null || list.size()==0){
			btnAdd.setVisibility(View.VISIBLE);
			setDefTimeRange();
			return;
		}
		int count = 0;
		String maxEndTime = null;
		for (BeanTimeList bean : list) {
			SettingTimeItem item = createItem(bean.getBeginTime(), bean.getEndTime(), bean.getLimitUserCount());
			TimeList.put(bean.getBeginTime()+" - "+bean.getEndTime(),item);
			mLayoutItem.addView(item);
			
			/* comparing the defined start, max end time with the real one's */
			if(Integer.valueOf(bean.getEndTime().replace(":", ""))>Integer.valueOf(def_start_time.replace(":", "")))
				def_start_time = bean.getEndTime();
			// maxEndTime uses endValue, so in the evening "00:00" (2400) beats "23:00" (2300). The
			// def_start_time check above uses the plain value, in which "00:00" is 0 and never
			// moves it forward.
			if(maxEndTime == null || endValue(timeType, bean.getEndTime()) > endValue(timeType, maxEndTime))
				maxEndTime = bean.getEndTime();
			
			count += bean.getLimitUserCount();
		}
		
		// The add button is hidden only if the latest end equals the period's end.
		setAddButtonVisibility(maxEndTime);
	}
	
	public void setData(LinkedHashMap<String,SettingTimeItem> list){
		// TimeList is cleared in place; if the argument is TimeList itself, it is emptied too and
		// the empty branch runs.
		TimeList.clear();
		mLayoutItem.removeAllViews();//reset the view
		if(list==null || list.size()==0){
			btnAdd.setVisibility(View.VISIBLE);
			setDefTimeRange();
			return;
		}

		// putAll keeps the argument's order, so the views are added in the same order as the map.
		TimeList.putAll(list);
		int count = 0;
		String maxEndTime = null;
		for(Map.Entry<String, SettingTimeItem> entry : TimeList.entrySet()) {
			SettingTimeItem item = entry.getValue();
			mLayoutItem.addView(item);
			
			/* comparing the max end time with the real one's */
			if(maxEndTime == null || endValue(timeType, item.getEndTime()) > endValue(timeType, maxEndTime))
				maxEndTime = item.getEndTime();
			
			count += item.getCount();
		}
		
		setAddButtonVisibility(maxEndTime);
	}
	
	/** end time as an integer, with midnight counted as the latest end of the evening (timeType 2) */
	static int endValue(int timeType, String time){
		// For example, "18:30" gives 1830; "00:00" gives 2400 for the evening and stays 0 for
		// morning and afternoon.
		int value = Integer.valueOf(time.replace(":", ""));
		return (timeType == 2 && value == 0) ? 2400 : value;
	}

	/**
	 * Builds an item whose change callback captures this slot's startTime. A non-modify change
	 * only reports the new total.
	 */
	private SettingTimeItem createItem(String startTime ,String endTime,int userCount){
		SettingTimeItem item = new SettingTimeItem(getContext());
		item.setOnChangeTimeListener(new SettingTimeItem.OnChangeTimeListener() {
			@Override
			public void result(SettingTimeItem changedItem, boolean isModify, String endTime, int count) {
				if(isModify){//change the userCount and end-time, then reset the datas
					LinkedHashMap<String,SettingTimeItem> list = new LinkedHashMap<>();
					for(Map.Entry<String, SettingTimeItem> entry : TimeList.entrySet()) {
						SettingTimeItem newItem = entry.getValue();
						// Parses the start from the key, for example "10:00 - 12:00" gives 1000.
						// Slots starting earlier are kept, the one with the same start takes the
						// new count, and any later slots are dropped.
						int st = Integer.valueOf(entry.getKey().split(" - ")[0].replace(":", ""));//return the start-Time
						int old = Integer.valueOf(startTime.replace(":", ""));
						if(st <old){
							list.put(entry.getKey(), newItem);
						}else if(st == old){
							newItem.setUserCount(count);
							list.put(entry.getKey(), newItem);
						}
					}
					// The next add starts from the edited slot's new end; setData(list) then
					// rebuilds the views from the kept entries.
					def_start_time = endTime;
					setData(list);
				}
				if(listener != null)
		        	listener.result(getCount());
			}
		});
		// The listener is attached before setData on the item.
		item.setData(startTime, endTime, userCount);
		return item;
	}

	
	/**
	 * Receives the total user count summed over all slots.
	 */
	public interface OnChangeListener{
		public void result(int count);
	}
}
