/*
 * Works as the same wheel-based time picker, but adds an amount field: the user picks start and
 * end hours and minutes, sets a count, and types an integer amount, and confirm passes all four to
 * ResultOk. onCreate fills the count and amount from the defaults, builds the four wheel arrays,
 * and wires the start-hour and end-hour listeners into refreshEndMins. The labels confirm reads
 * come from indexing those shared arrays with the wheels' positions. show() then opens the soft
 * keyboard shortly after the dialog appears so the amount can be typed.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.jx885.coach.R;
import com.jx885.coach.view.UtilToast;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义时间(自由预约_加价设置)
 */
public class DialogOrdercarTimeFee extends Dialog {

    /**
     * Receives "HH:MM" labels, the count and the parsed amount, which is 0 when the field is empty
     * or not an integer.
     */
    public interface ResultOk {
        public void result(String startTime, String endTime, int userCount, int money);
    }

    private ResultOk mResult;

    private int defStartHour;
    private int defStartMins;
    private int defEndHour;
    private int defEndMins;
    private int defUserCount;
    /**
     * Preset amount; it is shown only when editing and greater than 0.
     */
    private int defMoney;

    private TextView tvUserCount;

    private EditText etMoney;

    private WheelVerticalView startHour;
    private WheelVerticalView startMins;
    private WheelVerticalView endHour;
    private WheelVerticalView endMins;

    /**
     * Hour and minute labels in five-minute steps; every wheel array is a subset of these.
     */
    private String[] HOURS = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"
            , "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"
            , "20", "21", "22", "23"};
    private String[] MINS = {"00", "05", "10", "15", "20", "25"
            , "30", "35", "40", "45", "50", "55"};

    /**
     * Wheel contents; confirm indexes them with the matching wheel position.
     */
    private String[] startHourData;
    private String[] startMinsData;
    private String[] endHourData;
    private String[] endMinsData;

    private boolean isAddNew = true;

    /**
     * Default times must be "H:M" with numeric parts, or parsing throws before the dialog exists;
     * "13:05" gives hour 13 and minute 5.
     */
    public DialogOrdercarTimeFee(Context context, boolean isAddNew, String defStartTime,
                                 String defEndTime, int defUserCount, int defMoney, ResultOk result) {
        super(context, R.style.mmdialog);
        this.isAddNew = isAddNew;
        defStartHour = Integer.valueOf(defStartTime.split(":")[0]);
        defStartMins = Integer.valueOf(defStartTime.split(":")[1]);
        defEndHour = Integer.valueOf(defEndTime.split(":")[0]);
        defEndMins = Integer.valueOf(defEndTime.split(":")[1]);
        this.defUserCount = defUserCount;
        this.defMoney = defMoney;
        mResult = result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ordercar_timefee);
        startHour = (WheelVerticalView) findViewById(R.id.start_hour);
        startMins = (WheelVerticalView) findViewById(R.id.start_mins);
        endHour = (WheelVerticalView) findViewById(R.id.end_hour);
        endMins = (WheelVerticalView) findViewById(R.id.end_mins);
        tvUserCount = (TextView) findViewById(R.id.usercount_num);
        etMoney = (EditText) findViewById(R.id.usercount_money);

        if (defUserCount > 1) {
            tvUserCount.setText(defUserCount + "");
        } else {
            tvUserCount.setText("1");
        }
        // New entries and non-positive defaults start blank. Otherwise the amount is shown and the
        // cursor is placed after its last digit, so typing appends.
        if (isAddNew || defMoney <= 0) {
            etMoney.setText("");
        } else {
            etMoney.setText(defMoney + "");
            Selection.setSelection(etMoney.getText(), etMoney.length());
        }
        findViewById(R.id.usercount_btn_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String countText = tvUserCount.getText().toString();
                // Decrements the shown count, with a floor of 1.
                int newCount = Integer.valueOf(countText) - 1;

                tvUserCount.setText(newCount <= 1 ?
                        "1" : new StringBuilder(String.valueOf(newCount)).toString());
            }
        });
        findViewById(R.id.usercount_btn_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String countText = tvUserCount.getText().toString();
                // Increments with no upper limit.
                int newCount = Integer.valueOf(countText) + 1;

                tvUserCount.setText(new StringBuilder(String.valueOf(newCount)).toString());
            }
        });
        findViewById(R.id.dialog_btn_fixed).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null == mResult) {
                    dismiss();
                    return;
                }

                // Builds two-digit labels straight from the wheel positions.
                String startTime = startHourData[startHour.getCurrentItem()]
                        + ":" + startMinsData[startMins.getCurrentItem()];
                String endTime = endHourData[endHour.getCurrentItem()]
                        + ":" + endMinsData[endMins.getCurrentItem()];

                if (TextUtils.equals("00:00", startTime)
                        && TextUtils.equals("00:00", endTime)) {
                    UtilToast.showAlert(getContext(), "结束时间应大于开始时间");
                } else {
                    // "13:05" becomes 1305 and "14:00" becomes 1400, so it passes; an end of
                    // "00:00" passes for any start.
                    if (endTime.equals("00:00") || Integer.valueOf(startTime.replace(":", ""))
                            < Integer.valueOf(endTime.replace(":", ""))) {
                        int userCount = 1;
                        int money = 0;
                        // Both values parse in one try. With the amount field empty, the count is
                        // already set and the amount stays 0; if the count fails, the amount is
                        // never parsed, so they keep 1 and 0.
                        try {
                            userCount = Integer.valueOf(tvUserCount.getText().toString());
                            money = Integer.valueOf(etMoney.getText().toString());
                        } catch (Exception e) {
                        }

                        mResult.result(startTime, endTime, userCount, money);
                        dismiss();
                    } else {
                        UtilToast.showAlert(getContext(), "结束时间应大于开始时间");
                    }
                }
            }
        });

        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        // The start list ends one hour before the default end; a default end of 0 makes the max
        // -1, so it runs up to 23 with no "00".
        startHourData = getNewHours(defStartHour, defEndHour - 1);
        startHour.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), startHourData));
        startHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Rebuilds end hours from the picked start, selects index 1, the next hour, then
                // reapplies the end-minute rule for that hour.
                endHourData = getNewHours(Integer.valueOf(startHourData[newValue]), defEndHour);
                endHour.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), endHourData));

                if (endHourData.length > 0) {
                    endHour.setCurrentItem(1);
                } else {
                    endHour.setCurrentItem(0);
                }

                refreshEndMins();
            }
        });

        endHourData = getNewHours(defStartHour, defEndHour);
        endHour.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), endHourData));
        endHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                refreshEndMins();
            }
        });

        // Start minutes are limited once, to the default minute or later, whatever start hour is
        // chosen.
        startMinsData = getNewMins(defStartMins);
        startMins.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), startMinsData));
        startMins.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            }
        });

        // The full table lets the default end minute be preselected before refreshEndMins narrows
        // it.
        endMinsData = MINS;
        endMins.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), endMinsData));
        endMins.setCurrentItem(getMinsPosition(defEndMins));

        if (endHourData.length > 0) {
            endHour.setCurrentItem(1);
            refreshEndMins();
        }
    }

    @Override
    public void show() {

        // The Timer fires once after 200 ms on its own thread, after super.show() has put up the
        // window, and cancel inside run ends the timer after that single run. toggleSoftInput
        // flips the keyboard's visibility, which opens it when it is hidden.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager)
                        etMoney.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

        super.show();
    }

    /**
     * End hours 0, 12 and 18 allow only ":00" unless the start hour is that same hour. The end
     * index is clamped to the last entry, and a minute position past the new list resets to 0.
     */
    private void refreshEndMins() {
        int sh = Integer.valueOf(startHourData[startHour.getCurrentItem()]);
        int eh = Integer.valueOf(endHourData[endHour.getCurrentItem() >= endHourData.length ?
                endHourData.length - 1 : endHour.getCurrentItem()]);

        if (eh == 0 || eh == 12 || eh == 18) {
            if ((sh == 0 || sh == 12 || sh == 18) && eh == sh) {
                endMinsData = MINS;
            } else {
                endMinsData = new String[]{"00"};
            }
        } else {
            endMinsData = MINS;
        }

        endMins.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), endMinsData));
        if (endMins.getCurrentItem() >= endMinsData.length) {
            endMins.setCurrentItem(0);
        }
    }

    /**
     * Hours from minHour to maxHour in HOURS order; a maxHour of 0 or below removes the upper
     * limit, and exactly 0 appends "00" last, so (20, 0) gives 20, 21, 22, 23, 00.
     */
    private String[] getNewHours(int minHour, int maxHour) {
        Set<String> newStr = new LinkedHashSet<String>();

        if (maxHour <= 0) {
            for (String m : HOURS) {
                int h = Integer.valueOf(m);
                if (h >= minHour) {
                    newStr.add(m);
                }
            }
            if (maxHour == 0) {
                newStr.add("00");
            }
        } else {
            for (String m : HOURS) {
                int h = Integer.valueOf(m);
                if (h >= minHour && h <= maxHour) {
                    newStr.add(m);
                }
            }
        }

        String[] strs = new String[newStr.size()];
        int index = 0;
        for (String x : newStr) {
            strs[index++] = x;
        }

        return strs;
    }

    /**
     * Minute labels at or above mins; a value above 55 yields an empty array.
     */
    private String[] getNewMins(int mins) {

        Set<String> newStr = new LinkedHashSet<String>();

        for (String m : MINS) {
            if (Integer.valueOf(m) >= mins) {
                newStr.add(m);
            }
        }

        String[] strs = new String[newStr.size()];
        int index = 0;
        for (String x : newStr) {
            strs[index++] = x;
        }

        return strs;
    }

    /**
     * Position of mins in MINS, for example 45 gives 9; an unmatched value falls back to 0.
     */
    private int getMinsPosition(int mins) {

        for (int i = 0; i < MINS.length; i++) {
            if (Integer.valueOf(MINS[i]) == mins) {

                return i;
            }
        }

        return 0;
    }
}
