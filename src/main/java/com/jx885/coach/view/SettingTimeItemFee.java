/*
 * Shows one priced time slot as three text fields (range, user count and price), and a tap
 * anywhere on the row edits them in a DialogOrdercarTimeFee. The dialog result writes the count
 * and price straight into the row. OnChangeTimeListener is called, with isModify true, only when
 * the start or end changed. The values live only in the TextViews, so the getters parse the
 * displayed text back.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogOrdercarTimeFee;
import com.jx885.coach.util.Common;

/**
 * 按时间段分自设置——item栏
 */
public class SettingTimeItemFee extends RelativeLayout {

	private Context context;
	private TextView tvTime;
	private TextView tvUserCount;
	private TextView tvMoney;
	
	public SettingTimeItemFee(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public SettingTimeItemFee(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init(attr);
	}

	@SuppressLint("NewApi")
	public SettingTimeItemFee(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		this.context = context;
		init(attr);
	}

	public interface OnChangeTimeListener {
		void result(SettingTimeItemFee item, boolean isModify, String newEndTime, int newCount, int newMoney);
	}

	private OnChangeTimeListener listener;

	public void setOnChangeTimeListener(OnChangeTimeListener listener) {
		this.listener = listener;
	}

	private void init(AttributeSet attr) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.setting_time_itemfee, this, true);
		tvTime = (TextView) findViewById(R.id.timeitem_area);
		tvUserCount = (TextView) findViewById(R.id.timeitem_usernum_values);
		tvMoney = (TextView) findViewById(R.id.timeitem_money_values);
		TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.ItemTime);
		String time = typedArray.getString(R.styleable.ItemTime_time);
		typedArray.recycle();
		if (!TextUtils.isEmpty(time)) {
			tvTime.setText(time);
		}

		// The whole row is the click target, not any single child view.
		setOnClickListener(onClick);
	}

	private android.view.View.OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same end-bound rule as the plain item: a start hour below 12 gives "12:00", below 18
			// gives "18:00", and otherwise "00:00".
			String _startTime = tvTime.getText().toString().split(" - ")[0];
			String _endTime = "00:00";
			if (Integer.valueOf(_startTime.split(":")[0]) < 12) {
				// 上午
				_endTime = "12:00";
			} else if (Integer.valueOf(_startTime.split(":")[0]) < 18) {
				// 下午
				_endTime = "18:00";
			}

			int _userCount = 1;
			// The price stays 0 when the row shows "--".
			int _money = 0;
			try {
				String strMoney = tvMoney.getText().toString();
				// The count is parsed before the money, so it keeps its value if the money parse fails.
				_userCount = Integer.valueOf(tvUserCount.getText().toString());
				if (!TextUtils.equals(strMoney, "--")) {
					// Strips the currency sign and cuts any fraction, e.g. "￥25.8" becomes 25.
					_money = Double.valueOf(strMoney.replace("￥", "")).intValue();
				}
			} catch (Exception e) {
			}

			DialogOrdercarTimeFee dialogTime = new DialogOrdercarTimeFee(getContext(), false, _startTime, _endTime, _userCount, _money, new DialogOrdercarTimeFee.ResultOk() {

				@Override
				public void result(String startTime, String endTime, int count, int money) {

					String _oldEndTime = tvTime.getText().toString().split(" - ")[1];
					// The count and price are stored even when the range is unchanged, and in that
					// case the listener is not called.
					setUserCount(count);
					setPayMoney(money);
					if (!TextUtils.equals(startTime, _startTime) || !TextUtils.equals(endTime, _oldEndTime)) {
						tvTime.setText(startTime + " - " + endTime);
						if (listener != null) {
							listener.result(SettingTimeItemFee.this, true, getEndTime(), count, money);
						}

					}
				}

			});
			dialogTime.show();

		}
	};

	public void setData(String startTime, String endTime, int count, double money) {
		tvTime.setText(startTime + " - " + endTime);
		setUserCount(count);
		setPayMoney(money);
	}

	public void setUserCount(int count) {
		tvUserCount.setText(count + "");
	}

	/**
	 * A zero or negative price shows "--" in grey, which getMoney and the click handler read back
	 * as 0; a positive price is shown after the currency sign.
	 */
	public void setPayMoney(double money) {
		if (money <= 0) {
			tvMoney.setText("--");
			tvMoney.setTextColor(getResources().getColor(R.color.default_color_grey));
		} else {
			tvMoney.setText("￥" + Common.double2string(money));
			tvMoney.setTextColor(getResources().getColor(R.color.text_333));
		}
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
	 * Depends on the "start - end" format written by setData or by the dialog result.
	 */
	public String getEndTime() {
		String time = tvTime.getText().toString();
		return time.split(" - ")[1];
	}
	
	public int getMoney() {
		String money = tvMoney.getText().toString().replace("￥", "");
		int m = 0;
		try {
			// Returns 0 for "--" or any text that is not a number; a fraction is cut to whole yuan.
			m = Double.valueOf(money).intValue();
		}catch (Exception e) {
		}
		return m;
	}

}
