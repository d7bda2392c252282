/*
 * Picks a maximum duration in five-minute steps from two wheels, hours 0 to 6 and minutes 00 to
 * 55. The wheels start from maxTime, given in minutes. Confirming converts the selection back to
 * minutes and rejects zero. It then compares the result with defMaxTime, the starting value,
 * before calling ResultOk. Any nonzero choice closes the dialog, even when no callback was given.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.jx885.coach.R;
import com.jx885.coach.view.UtilToast;

/**
 * 选择最大时长（小时/分钟），与原值相同时回调 -1
 */
public class DialogOrdercarResMaxTime extends Dialog {

	public interface ResultOk {
		public void result(int maxTime);
	}

	private WheelVerticalView mResMaxHour;
	private WheelVerticalView mResMaxMins;

	private String[] HOURS = { "0", "1", "2", "3", "4", "5", "6" };
	private String[] MINS = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };

	private int defMaxTime = 0;
	private ResultOk mResult;

	public DialogOrdercarResMaxTime(Context context, int maxTime, ResultOk mResult) {
		super(context, R.style.mmdialog);
		this.mResult = mResult;
		this.defMaxTime = maxTime;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ordercar_resmaxtime);

		mResMaxHour = (WheelVerticalView) findViewById(R.id.resmax_hour);
		mResMaxMins = (WheelVerticalView) findViewById(R.id.resmax_min);

		findViewById(R.id.dialog_btn_fixed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String hour = HOURS[mResMaxHour.getCurrentItem()];
				String mins = MINS[mResMaxMins.getCurrentItem()];
				// Wheel indexes map straight into the arrays, e.g. hour index 2 and minute index 3
				// give 2*60 + 15 = 135 minutes.
				int newMaxTime = Integer.valueOf(hour) * 60 + Integer.valueOf(mins);

				if (newMaxTime == 0) {
					UtilToast.showAlert(getContext(), "请设置时长");
				} else {

					if (mResult != null) {

						if (newMaxTime == defMaxTime) {
							mResult.result(-1);
						} else {
							mResult.result(newMaxTime);
						}
					}
					dismiss();
				}

			}
		});

		findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mResMaxHour.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), HOURS));
		mResMaxMins.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), MINS));

		// A value of zero or below opens the wheels at 1 hour 00.
		if (defMaxTime <= 0) {

			mResMaxHour.setCurrentItem(1);
			mResMaxMins.setCurrentItem(0);

		} else {

			// For example, 95 gives hour 1 and minute 35 (row 7). Hours past 6 are clamped to the
			// last row. Minutes off a five-minute mark round down, so 37 selects 35.
			int hour = defMaxTime / 60;
			int min = defMaxTime % 60;

			if (hour < HOURS.length) {
				mResMaxHour.setCurrentItem(hour);
			} else {
				mResMaxHour.setCurrentItem(HOURS.length - 1);
			}

			mResMaxMins.setCurrentItem(min / 5);

		}

	}

}
