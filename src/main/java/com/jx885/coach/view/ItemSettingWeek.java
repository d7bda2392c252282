/*
 * A weekday row with a label and three CheckBoxCenter toggles for morning, afternoon and evening,
 * whose starting state and background come from the ItemWeek styled attributes in the XML. When an
 * attribute is absent the row is white, morning and afternoon are checked, evening is unchecked,
 * and the label keeps the layout's text.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;

public class ItemSettingWeek extends RelativeLayout {
	// 上下文对象
	private Context context;

	private TextView tvWeek;

	private CheckBoxCenter mWeekMorning, mWeekAftermoon, mWeekEvening;

	public ItemSettingWeek(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ItemSettingWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ItemSettingWeek(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.ordercar_setting_week_item, this, true);

		tvWeek = (TextView) findViewById(R.id.ordercar_week);
		mWeekMorning = (CheckBoxCenter) findViewById(R.id.ordercar_morning);
		mWeekAftermoon = (CheckBoxCenter) findViewById(R.id.ordercar_aftermoon);
		mWeekEvening = (CheckBoxCenter) findViewById(R.id.ordercar_evening);

		//获得这个控件对应的属性。  
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ItemWeek);
		// The second argument of each getter is the value used when the attribute isn't set; the
		// one-argument constructor passes null attrs, so nothing from XML is read.
		int bgColor = a.getColor(R.styleable.ItemWeek_bgColor, getResources().getColor(R.color.white));
		boolean defMorning = a.getBoolean(R.styleable.ItemWeek_defMorning, true);
		boolean defAftermoon = a.getBoolean(R.styleable.ItemWeek_defAftermoon, true);
		boolean defEvening = a.getBoolean(R.styleable.ItemWeek_defEvening, false);
		String weekName = a.getString(R.styleable.ItemWeek_weekName);
		// Everything needed is copied into locals first, since the TypedArray must not be read
		// after recycle.
		a.recycle();
		// A missing or empty weekName leaves the inflated layout's own text in ordercar_week.
		if (!TextUtils.isEmpty(weekName)) {
			tvWeek.setText(weekName);
		}
		findViewById(R.id.ordercar_layout).setBackgroundColor(bgColor);
		mWeekMorning.setChecked(defMorning);
		mWeekAftermoon.setChecked(defAftermoon);
		mWeekEvening.setChecked(defEvening);

	}
}
