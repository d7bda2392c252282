/*
 * Shows one day's row with the weekday, a month/day label and a weekend highlight, plus a release
 * button whose taps go to an optional OnReleaseClickListener together with this row. Every
 * constructor runs init to inflate the layout and find the child views, so setData can be called
 * on any instance afterwards to fill the labels and set whether the button shows.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.util.UtilTime;

public class ReleaseDaySend extends RelativeLayout {
	// 上下文对象
	private Context context;

	private View layoutDay;
	private TextView tvWeek;
	private TextView tvDay;

	private Button btnRelease;

	/**
	 * May be null; the button's click handler checks for that before calling.
	 */
	public void setOnReleaseClickListener(OnReleaseClickListener listener) {
		this.listener = listener;
	}

	private OnReleaseClickListener listener;

	public interface OnReleaseClickListener {
		void result(ReleaseDaySend view);
	}

	public ReleaseDaySend(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ReleaseDaySend(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ReleaseDaySend(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	/**
	 * attrs is accepted but not read; the layout is attached to this view, so the lookups below
	 * find its children.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.release_day_send, this, true);

		layoutDay = findViewById(R.id.ordercar_layout_day);
		tvWeek = (TextView) findViewById(R.id.ordercar_week);
		tvDay = (TextView) findViewById(R.id.ordercar_day);
		btnRelease = (Button) findViewById(R.id.ordercar_release);
		btnRelease.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.result(ReleaseDaySend.this);
				}
			}
		});
	}

	/**
	 * day is read by position: characters 5-6 are the month and 8-9 the day, so a "YYYY-MM-DD"
	 * value with MM "11" and DD "02" shows "11月02日"; shorter strings throw
	 * StringIndexOutOfBoundsException.
	 */
	public void setData(String day, boolean isShowBtnRelease) {
		String week = UtilTime.getWeekOfDate(day);
		tvWeek.setText(week);
		tvDay.setText(new StringBuilder(String.valueOf(day.substring(5, 7))).append("月").append(day.substring(8, 10))
				.append("日").toString());
		// Both branches set the colours, so calling setData again for a weekday clears an earlier
		// weekend highlight.
		if (UtilTime.isWeekend(week)) {
			layoutDay.setBackgroundResource(R.color.default_color_orange_05);
			tvWeek.setTextColor(getResources().getColor(R.color.default_color_orange));
		} else {
			layoutDay.setBackgroundResource(R.color.white);
			tvWeek.setTextColor(getResources().getColor(R.color.text_666));
		}
		// INVISIBLE, unlike GONE, keeps the button's space in the layout, so the row keeps the
		// same layout whether or not the button is shown.
		btnRelease.setVisibility(isShowBtnRelease ? View.VISIBLE : View.INVISIBLE);

	}

}
