/*
 * Shows one day's booking summary: a date header, then morning, afternoon and evening labels, each
 * with a progress bar. Every constructor calls init, which inflates the layout, caches the child
 * views and routes clicks on the info area to the OnTimeClickListener. Call setData after
 * construction. It formats the date, tints weekend headers orange and draws each period in one of
 * three states, based on the bean's total and current counts.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanReserveDate;
import com.jx885.coach.util.UtilTime;

/**
 * 约车中天布局自定义View
 */
public class ReleaseDayStat extends RelativeLayout {

	/**
	 * Header container whose background setData switches between orange for weekends and white for
	 * other days.
	 */
	private View layoutDay;
	private TextView tvDay,tvWeek,tvMorning,tvAftermoon,tvEvening;
	private ProgressBar progMorning,progAftermoon,progEvening;
	
	private Context context;
	/**
	 * May be null, in which case clicks on the info area do nothing.
	 */
	private OnTimeClickListener listener;
	public void setOnTimeClickListener(OnTimeClickListener listener){
		this.listener = listener;
	}

	public ReleaseDayStat(Context context) {
		super(context);
        this.context = context;
        init(null);
	}

	public ReleaseDayStat(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        init(attrs);
	}

	@SuppressLint("NewApi")
	public ReleaseDayStat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
        init(attrs);
	}

	private void init(AttributeSet attrs) {
		// attachToRoot is true, so the inflated children become children of this RelativeLayout;
		// the findViewById calls below depend on that.
		LayoutInflater.from(context).inflate(R.layout.release_day_stat, this, true);
		
		this.layoutDay = findViewById(R.id.ordercar_layout_day);
		this.tvWeek = (TextView) findViewById(R.id.ordercar_week);
		this.tvDay = (TextView) findViewById(R.id.ordercar_day);
		this.tvMorning = (TextView) findViewById(R.id.ordercar_morning);
		this.tvAftermoon = (TextView) findViewById(R.id.ordercar_aftermoon);
		this.tvEvening = (TextView) findViewById(R.id.ordercar_evening);

		this.progMorning = (ProgressBar) findViewById(R.id.ordercar_morning_progress);
		this.progAftermoon = (ProgressBar) findViewById(R.id.ordercar_aftermoon_progress);
		this.progEvening = (ProgressBar) findViewById(R.id.ordercar_evening_progress);
		
		// The listener is read at click time, so setOnTimeClickListener may be called before or
		// after construction.
		findViewById(R.id.ordercar_layout_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.result(ReleaseDayStat.this);
				}
			}
		});
	}
	
	/**
	 * 显示某一天上午、下午、晚上的预约情况
	 * @param day 日期，格式 yyyy-MM-dd
	 * @param bean 控件数据
	 */
	public void setData(String day,BeanReserveDate bean){
		
		// The week text returned here is used twice: it is displayed, and it is passed to
		// isWeekend to choose the header colours.
		String week = UtilTime.getWeekOfDate(day);
		tvWeek.setText(week);
		// Takes characters 5-6 and 8-9 of a yyyy-MM-dd string, so month and day keep any leading
		// zero; a shorter string makes substring throw StringIndexOutOfBoundsException.
		tvDay.setText(day.substring(5,7)+"月"+day.substring(8,10)+"日");

		if(UtilTime.isWeekend(week)){
			layoutDay.setBackgroundResource(R.color.default_color_orange_05);
			tvWeek.setTextColor(getResources().getColor(R.color.default_color_orange));
		}else{
			layoutDay.setBackgroundResource(R.color.white);
			tvWeek.setTextColor(getResources().getColor(R.color.text_666));
		}
		
		/* 上午 */
		if(bean.getMorningAllCount() == 0){
			// A total of 0 means the period offers no slots: it shows "--" in brown with an empty
			// bar.
			tvMorning.setTextColor(getResources().getColor(R.color.default_color_brown));
			tvMorning.setText("--");
			progMorning.setMax(0);
			progMorning.setProgress(0);
		}else if(bean.getMorningAllCount() == bean.getMorningCurCount()){
			tvMorning.setTextColor(getResources().getColor(R.color.default_color_red));
			tvMorning.setText("已约满");
			// When current equals total, max and progress are both forced to 1, so the bar shows
			// full whatever the real counts are.
			progMorning.setMax(1);
			progMorning.setProgress(1);
		}else{
			tvMorning.setTextColor(getResources().getColor(R.color.default_color_orange));
			// Partly booked: for example, 3 booked of 5 shows "3 / 5" in orange.
			tvMorning.setText(
				new StringBuilder(String.valueOf(bean.getMorningCurCount()))
					.append(" / ").append(bean.getMorningAllCount())
					.toString()
				);
			// Max is set before progress. With 3 of 5 the bar is 60% full; a current count above
			// the total is clamped to max by ProgressBar.
			progMorning.setMax(bean.getMorningAllCount());
			progMorning.setProgress(bean.getMorningCurCount());
		}
		/* 下午 */
		if(bean.getAftermoonAllCount() == 0){
			// Same three-state rendering as the morning, using the afternoon counts.
			tvAftermoon.setTextColor(getResources().getColor(R.color.default_color_brown));
			tvAftermoon.setText("--");
			progAftermoon.setMax(0);
			progAftermoon.setProgress(0);
		}else if(bean.getAftermoonAllCount() == bean.getAftermoonCurCount()){
			tvAftermoon.setTextColor(getResources().getColor(R.color.default_color_red));
			tvAftermoon.setText("已约满");
			progAftermoon.setMax(1);
			progAftermoon.setProgress(1);
		}else{
			tvAftermoon.setTextColor(getResources().getColor(R.color.default_color_orange));
			tvAftermoon.setText(
				new StringBuilder(String.valueOf(bean.getAftermoonCurCount()))
					.append(" / ").append(bean.getAftermoonAllCount())
					.toString()
				);
			progAftermoon.setMax(bean.getAftermoonAllCount());
			progAftermoon.setProgress(bean.getAftermoonCurCount());
		}
		/* 晚上 */
		if(bean.getEveningAllCount() == 0){
			// Same three-state rendering as the morning, using the evening counts.
			tvEvening.setTextColor(getResources().getColor(R.color.default_color_brown));
			tvEvening.setText("--");
			progEvening.setMax(0);
			progEvening.setProgress(0);
		}else if(bean.getEveningAllCount() == bean.getEveningCurCount()){
			tvEvening.setTextColor(getResources().getColor(R.color.default_color_red));
			tvEvening.setText("已约满");
			progEvening.setMax(1);
			progEvening.setProgress(1);
		}else{
			tvEvening.setTextColor(getResources().getColor(R.color.default_color_orange));
			tvEvening.setText(
				new StringBuilder(String.valueOf(bean.getEveningCurCount()))
					.append(" / ").append(bean.getEveningAllCount())
					.toString()
				);
			progEvening.setMax(bean.getEveningAllCount());
			progEvening.setProgress(bean.getEveningCurCount());
		}
	}

	/**
	 * Receives the clicked view itself, so one listener can tell apart several day views.
	 */
	public interface OnTimeClickListener{
		void result(ReleaseDayStat view);
	}
}
