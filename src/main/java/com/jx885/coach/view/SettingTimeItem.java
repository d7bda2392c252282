/*
 * Shows one time slot as a "start - end" button with a user count that plus and minus icons step
 * up and down. Tapping the time opens a DialogOrdercarTime whose end bound is the end of the
 * slot's part of the day. OnChangeTimeListener gets isModify true when the dialog changed the
 * range, and false for a count step. The displayed text is the only state, so the getters parse it
 * back.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogOrdercarTime;

public class SettingTimeItem extends RelativeLayout {
	private Context context;
	private Button tvTime;
	private TextView tvUserCount;
	private ImageView imgAdd, imgDel;

	public SettingTimeItem(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public SettingTimeItem(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init(attr);
	}

	@SuppressLint("NewApi")
	public SettingTimeItem(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		this.context = context;
		init(attr);
	}

	/**
	 * isModify is true for a range change from the dialog and false for a plus or minus step;
	 * newEndTime is the end shown after the change.
	 */
	public interface OnChangeTimeListener {
		void result(SettingTimeItem item, boolean isModify, String newEndTime, int newCount);
	}

	private OnChangeTimeListener listener;

	public void setOnChangeTimeListener(OnChangeTimeListener listener) {
		this.listener = listener;
	}

	private void init(AttributeSet attr) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.setting_time_item, this, true);
		tvTime = (Button) findViewById(R.id.usercount_time);
		tvUserCount = (TextView) findViewById(R.id.usercount_num);
		imgAdd = (ImageView) findViewById(R.id.usercount_btn_add);
		imgDel = (ImageView) findViewById(R.id.usercount_btn_del);
		// An optional time attribute from XML sets the initial "start - end" text.
		TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.ItemTime);
		String time = typedArray.getString(R.styleable.ItemTime_time);
		typedArray.recycle();
		if (!TextUtils.isEmpty(time)) {
			tvTime.setText(time);
		}
		tvTime.setOnClickListener(onClick);
		imgAdd.setOnClickListener(onClick);
		imgDel.setOnClickListener(onClick);
	}

	private android.view.View.OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == imgAdd) {
				String countText = tvUserCount.getText().toString();
				// Plus has no upper limit, and each step notifies the listener.
				int newCount = Integer.valueOf(countText) + 1;
				tvUserCount.setText(newCount + "");

				if (listener != null) {
					listener.result(SettingTimeItem.this, false, getEndTime(), newCount);
				}

			} else if (v == imgDel) {
				String countText = tvUserCount.getText().toString();
				int newCount = Integer.valueOf(countText) - 1;
				// Minus stops at 1; when clamped, the text is reset to 1 and the listener is not
				// called, so 1 stays 1 silently.
				if (newCount < 1) {
					tvUserCount.setText("1");
				} else {
					tvUserCount.setText(newCount + "");

					if (listener != null) {
						listener.result(SettingTimeItem.this, false, getEndTime(), newCount);
					}
				}
			} else if (v == tvTime) {
				String _startTime = tvTime.getText().toString().split(" - ")[0];
				String _endTime = "00:00";
				// The dialog's end bound follows the start hour: below 12 gives "12:00", below 18
				// gives "18:00", and later hours give "00:00"; e.g. "14:30" has hour 14 and so
				// "18:00".
				if (Integer.valueOf(_startTime.split(":")[0]) < 12) {
					// 上午
					_endTime = "12:00";
				} else if (Integer.valueOf(_startTime.split(":")[0]) < 18) {
					// 下午
					_endTime = "18:00";
				}

				int _userCount = 1;
				// If the count text is not a number, the dialog starts with a count of 1.
				try {
					_userCount = Integer.valueOf(tvUserCount.getText().toString());
				} catch (Exception e) {
				}

				DialogOrdercarTime dialogTime = new DialogOrdercarTime(getContext(), false, _startTime, _endTime, _userCount, new DialogOrdercarTime.ResultOk() {

					@Override
					public void result(String startTime, String endTime, int count) {

						String _oldEndTime = tvTime.getText().toString().split(" - ")[1];
						// The count is applied even when the range is unchanged, but in that case
						// the listener is not called.
						setUserCount(count);
						if (!TextUtils.equals(startTime, _startTime) || !TextUtils.equals(endTime, _oldEndTime)) {
							tvTime.setText(startTime + " - " + endTime);
							if (listener != null) {
								listener.result(SettingTimeItem.this, true, getEndTime(), count);
							}

						}
					}

				});
				dialogTime.show();
			}
		}
	};

	public void setData(String startTime, String endTime, int count) {
		tvTime.setText(startTime + " - " + endTime);
		setUserCount(count);
	}

	public void setUserCount(int count) {
		tvUserCount.setText(count + "");
	}

	/**
	 * Throws NumberFormatException if the count text is not an integer.
	 */
	public int getCount() {
		int count = 0;
		String countText = tvUserCount.getText().toString();
		count = Integer.valueOf(countText);
		return count;
	}

	public String getStartTime() {
		String time = tvTime.getText().toString();
		return time.split(" - ")[0];
	}

	/**
	 * Relies on the "start - end" text; a label without " - " makes this index throw.
	 */
	public String getEndTime() {
		String time = tvTime.getText().toString();
		return time.split(" - ")[1];
	}

}
