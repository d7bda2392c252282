/*
 * Shows one priced time slot: a "start - end" label, a "booked / limit" count, a price and a
 * progress bar. setData fills all four. The two update methods change only the booked number,
 * rebuilding the label from its own text by splitting on " / ". They need setData to have run
 * first, and they leave the price untouched.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;

/**
 * 约车时段（含费用）布局自定义View
 */
public class ReleaseTimeFee extends RelativeLayout {

	private TextView tvTime,tvCount,tvMoney;
	private ProgressBar mProgress;
	
	private Context context;

	public ReleaseTimeFee(Context context) {
		super(context);
        this.context = context;
        init(null);
	}

	public ReleaseTimeFee(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        init(attrs);
	}

	@SuppressLint("NewApi")
	public ReleaseTimeFee(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
        init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.release_time_fee, this, true);

		this.tvTime = (TextView) findViewById(R.id.item_time);
		this.tvCount = (TextView) findViewById(R.id.item_count);
		this.tvMoney = (TextView) findViewById(R.id.item_money);
		this.mProgress = (ProgressBar) findViewById(R.id.item_progress);
	}
	
	public void setData(String startTime,String endTime,int count,int limitCount,int money){
		tvTime.setText(new StringBuilder(String.valueOf(startTime))
			.append(" - ").append(endTime)
			.toString());
		tvCount.setText(new StringBuilder(String.valueOf(count))
				.append(" / ").append(limitCount)
				.toString());
		// The price is a whole number shown after a yuan sign, for example 120 gives "￥120".
		tvMoney.setText("￥"+money);
		// Max is set before progress, so the count is measured against the new limit.
		mProgress.setMax(limitCount);
		mProgress.setProgress(count);
	}
	
	public void updateDataResCount(int count){
		// Reuses the limit from the label text; a label without " / " makes index 1 throw.
		String limitCount = tvCount.getText().toString().split(" / ")[1];
		tvCount.setText(new StringBuilder(String.valueOf(count))
			.append(" / ").append(limitCount)
			.toString());
		mProgress.setProgress(count);
	}
	
	public void updateDataDelResUser(int delUserCount){
		String txt = tvCount.getText().toString();
		String resCount = txt.split(" / ")[0];
		String limitCount = txt.split(" / ")[1];
		// For example, "5 / 8" minus 2 gives "3 / 8"; the bar moves to the same number.
		int newCount = Integer.valueOf(resCount) - delUserCount;
		tvCount.setText(new StringBuilder(String.valueOf(newCount))
			.append(" / ").append(limitCount)
			.toString());
		mProgress.setProgress(newCount);
	}
}
