/*
 * Shows one time slot as a "start - end" label, a "booked / limit" count and a progress bar.
 * setData fills all three. The two update methods change only the booked number: they recover the
 * limit, and for deletions the current count, by splitting the count label's text on " / ". They
 * therefore depend on setData having written that text first.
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
 * 约车时段布局自定义View
 */
public class ReleaseTime extends RelativeLayout {

	private TextView tvTime,tvCount;
	private ProgressBar mProgress;
	
	private Context context;

	public ReleaseTime(Context context) {
		super(context);
        this.context = context;
        init(null);
	}

	public ReleaseTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        init(attrs);
	}

	@SuppressLint("NewApi")
	public ReleaseTime(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
        init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.release_time, this, true);

		this.tvTime = (TextView) findViewById(R.id.item_time);
		this.tvCount = (TextView) findViewById(R.id.item_count);
		this.mProgress = (ProgressBar) findViewById(R.id.item_progress);
	}
	
	public void setData(String startTime,String endTime,int count,int limitCount){
		tvTime.setText(new StringBuilder(String.valueOf(startTime))
			.append(" - ").append(endTime)
			.toString());
		tvCount.setText(new StringBuilder(String.valueOf(count))
				.append(" / ").append(limitCount)
				.toString());
		// Max is set before progress, so the count is measured against the new limit.
		mProgress.setMax(limitCount);
		mProgress.setProgress(count);
	}
	
	public void updateDataResCount(int count){
		// Element 1 is the limit text written by setData; if the label has no " / ", the split
		// yields one element and indexing 1 throws.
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
		// For example, "5 / 8" with delUserCount 2 becomes "3 / 8". Integer.valueOf throws
		// NumberFormatException if the left part is not an integer.
		int newCount = Integer.valueOf(resCount) - delUserCount;
		tvCount.setText(new StringBuilder(String.valueOf(newCount))
			.append(" / ").append(limitCount)
			.toString());
		mProgress.setProgress(newCount);
	}
}
