/*
 * Shows one day's row: the weekday, a month/day label and three counts (morning, afternoon,
 * evening) taken from a BeanReserveDate, with a weekend highlight. Every constructor runs init,
 * which inflates the layout and looks up the child views, so setData can be called on any instance
 * afterwards. A tap anywhere on the ordercar_layout area is passed to the OnTimeClickListener
 * together with this row.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanReserveDate;
import com.jx885.coach.util.UtilTime;

public class ItemReservePending extends RelativeLayout {
	// 上下文对象
	private Context context;

	private View layoutDay;
	private TextView tvWeek;
	private TextView tvDay;

	private TextView btnMorning;
	private TextView btnAftermoon;
	private TextView btnEvening;

	/**
	 * Stores the callback that the click handler built in init invokes with this row.
	 */
	public void setOnTimeClickListener(OnTimeClickListener listener) {
		this.listener = listener;
	}

	private OnTimeClickListener listener;

	public interface OnTimeClickListener {
		void result(ItemReservePending view);
	}

	public ItemReservePending(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ItemReservePending(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ItemReservePending(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	/**
	 * attrs is accepted but not read here; the layout is attached to this view (attachToRoot
	 * true), so the findViewById calls below find its children.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.listview_ordercar_pending, this, true);

		layoutDay = findViewById(R.id.ordercar_layout_day);
		tvWeek = (TextView) findViewById(R.id.ordercar_week);
		tvDay = (TextView) findViewById(R.id.ordercar_day);
		btnMorning = (TextView) findViewById(R.id.ordercar_morning);
		btnAftermoon = (TextView) findViewById(R.id.ordercar_aftermoon);
		btnEvening = (TextView) findViewById(R.id.ordercar_evening);

		findViewById(R.id.ordercar_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.result(ItemReservePending.this);
			}
		});
	}

	/**
	 * date is read by position: characters 5-6 become the month and 8-9 the day, so a "YYYY-MM-DD"
	 * value with MM "03" and DD "07" shows "03月07日"; a string shorter than 10 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public void setData(String date, BeanReserveDate bean) {
		String week = UtilTime.getWeekOfDate(date);
		tvWeek.setText(week);
		tvDay.setText(new StringBuilder(String.valueOf(date.substring(5, 7))).append("月")
				.append(date.substring(8, 10)).append("日").toString());
		// Both branches set the background and text colour, so calling setData again for a weekday
		// clears an earlier weekend highlight.
		if (UtilTime.isWeekend(week)) {
			layoutDay.setBackgroundResource(R.color.default_color_orange_05);
			tvWeek.setTextColor(getResources().getColor(R.color.default_color_orange));
		} else {
			layoutDay.setBackgroundResource(R.color.white);
			tvWeek.setTextColor(getResources().getColor(R.color.text_666));
		}
		// A zero count shows "--", the same as a null bean; a morning count of 3 shows "3".
		if (bean != null) {
			btnMorning.setText(bean.getMorningAllCount() == 0 ? "--" : "" + bean.getMorningAllCount());
			btnAftermoon.setText(bean.getAftermoonAllCount() == 0 ? "--" : "" + bean.getAftermoonAllCount());
			btnEvening.setText(bean.getEveningAllCount() == 0 ? "--" : "" + bean.getEveningAllCount());
		} else {
			btnMorning.setText("--");
			btnAftermoon.setText("--");
			btnEvening.setText("--");
		}
	}
}
