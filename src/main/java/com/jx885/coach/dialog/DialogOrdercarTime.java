/*
 * Lets the user pick a start and end time on four hour and minute wheels plus a count, then passes
 * them to a ResultOk callback as "HH:MM" strings. The constructor parses the default times, and
 * onCreate builds each wheel's string array from them. It wires the wheels so that moving the
 * start hour rebuilds the end-hour list, and every end-hour change runs refreshEndMins to narrow
 * the end minutes. The four data arrays are shared state: confirm reads each chosen label by
 * indexing an array with its wheel's current position, so an array must always be swapped together
 * with its wheel adapter.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.jx885.coach.R;
import com.jx885.coach.view.UtilToast;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 自定义时间(自由预约)
 */
public class DialogOrdercarTime extends Dialog {

    /**
     * Receives two-digit "HH:MM" labels and the count; it is called at most once per confirm, just
     * before the dialog is dismissed.
     */
    public interface ResultOk {
        public void result(String startTime, String endTime, int userCount);
    }

    /**
     * May be null, in which case confirm only dismisses the dialog.
     */
    private ResultOk mResult;

    /**
     * Default times parsed from the constructor strings; they bound the hour lists and preselect
     * the start and end minutes.
     */
    private int defStartHour;
    private int defStartMins;
    private int defEndHour;
    private int defEndMins;
    private int defUserCount;

    private TextView tvUserCount;

    private WheelVerticalView startHour;
    private WheelVerticalView startMins;
    private WheelVerticalView endHour;
    private WheelVerticalView endMins;

    /**
     * Every wheel label comes from these two tables, and minutes go in five-minute steps, so a
     * default minute off that step has no matching label.
     */
    private String[] HOURS = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"
            , "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"
            , "20", "21", "22", "23"};
    private String[] MINS = {"00", "05", "10", "15", "20", "25"
            , "30", "35", "40", "45", "50", "55"};

    /**
     * Arrays currently shown by each wheel, replaced whenever an adapter is rebuilt.
     */
    private String[] startHourData;
    private String[] startMinsData;
    private String[] endHourData;
    private String[] endMinsData;

    private boolean isAddNew = true;

    /**
     * Both default times must look like "H:M" with numeric parts: "09:30" gives defStartHour 9 and
     * defStartMins 30. A string without ":" throws ArrayIndexOutOfBoundsException, and a
     * non-number throws NumberFormatException.
     */
    public DialogOrdercarTime(Context context, boolean isAddNew, String defStartTime,
                              String defEndTime, int defUserCount, ResultOk result) {
        super(context, R.style.mmdialog);
        this.isAddNew = isAddNew;
        defStartHour = Integer.valueOf(defStartTime.split(":")[0]);
        defStartMins = Integer.valueOf(defStartTime.split(":")[1]);
        defEndHour = Integer.valueOf(defEndTime.split(":")[0]);
        defEndMins = Integer.valueOf(defEndTime.split(":")[1]);
        this.defUserCount = defUserCount;
        mResult = result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ordercar_time);
        startHour = (WheelVerticalView) findViewById(R.id.start_hour);
        startMins = (WheelVerticalView) findViewById(R.id.start_mins);
        endHour = (WheelVerticalView) findViewById(R.id.end_hour);
        endMins = (WheelVerticalView) findViewById(R.id.end_mins);
        tvUserCount = (TextView) findViewById(R.id.usercount_num);
        // A default of 1 or less, including 0 and negatives, is shown as 1.
        if (defUserCount > 1) {
            tvUserCount.setText(defUserCount + "");
        } else {
            tvUserCount.setText("1");
        }
        findViewById(R.id.usercount_btn_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String countText = tvUserCount.getText().toString();
                // Parses the shown text back, and the floor below keeps the count at 1 or more.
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

                // If any wheel position is at or past the length of its current array, a report
                // listing every array with its length and position is logged and sent via
                // MobclickAgent.reportError. The dialog then closes with no callback.
                if (startHour.getCurrentItem() < startHourData.length
                        && startMins.getCurrentItem() < startMinsData.length
                        && endHour.getCurrentItem() < endHourData.length
                        && endMins.getCurrentItem() < endMinsData.length) {

                } else {
                    StringBuffer b = new StringBuffer();
                    b.append("[自定义上报错误][").append(DialogOrdercarTime.class.getName()).append("]");
                    b.append("\n1-->startHourData:");
                    for (String s : startHourData) {
                        b.append("[").append(s).append("]");
                    }
                    b.append(",长度:").append(startHourData.length).append(",位置:").append(startHour.getCurrentItem());
                    b.append("\n2-->startMinsData:");
                    for (String s : startMinsData) {
                        b.append("[").append(s).append("]");
                    }
                    b.append(",长度:").append(startMinsData.length).append(",位置:").append(startMins.getCurrentItem());
                    b.append("\n3-->endHourData:");
                    for (String s : endHourData) {
                        b.append("[").append(s).append("]");
                    }
                    b.append(",长度:").append(endHourData.length).append(",位置:").append(endHour.getCurrentItem());
                    b.append("\n4-->endMinsData:");
                    for (String s : endMinsData) {
                        b.append("[").append(s).append("]");
                    }
                    b.append(",长度:").append(endMinsData.length).append(",位置:").append(endMins.getCurrentItem());
                    Log.e("info", b.toString());
                    MobclickAgent.reportError(getContext(), b.toString());

                    dismiss();
                    return;
                }

                // Both strings are built from the two-digit table labels, so they always have the
                // form "HH:MM".
                String startTime = startHourData[startHour.getCurrentItem()]
                        + ":" + startMinsData[startMins.getCurrentItem()];
                String endTime = endHourData[endHour.getCurrentItem()]
                        + ":" + endMinsData[endMins.getCurrentItem()];

                // Midnight to midnight is refused, because start equals end.
                if (TextUtils.equals("00:00", startTime)
                        && TextUtils.equals("00:00", endTime)) {
                    UtilToast.showAlert(getContext(), "结束时间应大于开始时间");
                } else {
                    // Times compare as HHMM integers: "09:30" becomes 930 and "10:00" becomes
                    // 1000, so 930 < 1000 passes. An end of "00:00" passes for any start, so it
                    // counts as end of day rather than as 0.
                    if (endTime.equals("00:00") || Integer.valueOf(startTime.replace(":", ""))
                            < Integer.valueOf(endTime.replace(":", ""))) {
                        int userCount = 1;
                        // If the count text does not parse, the callback receives 1.
                        try {
                            userCount = Integer.valueOf(tvUserCount.getText().toString());
                        } catch (Exception e) {
                        }

                        mResult.result(startTime, endTime, userCount);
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

        // The start list stops one hour before the default end. With defaults 08:00 and 18:00 it
        // holds 08..17, while the end list below holds 08..18. An end hour of 0 turns the max into
        // -1, so the list runs from the start hour to 23 with no "00".
        startHourData = getNewHours(defStartHour, defEndHour - 1);
        startHour.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), startHourData));
        startHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Rebuilds the end hours from the chosen start up to defEndHour and selects index
                // 1, the hour after the start. refreshEndMins must follow, because the new end
                // hour can change which end minutes are allowed.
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

        // Start minutes are cut once, to values at or after the default minute, and are not
        // rebuilt when the start hour moves. A default of 30 leaves 30..55.
        startMinsData = getNewMins(defStartMins);
        startMins.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), startMinsData));
        startMins.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

            }
        });

        // Begins with the full minute table so the default end minute can be preselected before
        // refreshEndMins narrows it.
        endMinsData = MINS;
        endMins.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), endMinsData));
        endMins.setCurrentItem(getMinsPosition(defEndMins));

        // The initial end selection is index 1, the hour after the default start, and
        // refreshEndMins applies the minute rule to it.
        if (endHourData.length > 0) {
            endHour.setCurrentItem(1);
            refreshEndMins();
        }


    }

    @Override
    public void show() {

        super.show();
    }

    /**
     * When the end hour is 0, 12 or 18, the end minutes shrink to "00" unless the start hour is
     * that same hour, which keeps all twelve. For example, start 08 and end 12 leave only "00", so
     * the end is 12:00, while start 12 and end 12 keep 00..55.
     */
    private void refreshEndMins() {
        int sh = Integer.valueOf(startHourData[startHour.getCurrentItem()]);
        // Clamps the end index to the last entry, so a position past the array still yields an
        // hour.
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
        // After narrowing to the single "00", a kept position such as 6 would point past the
        // array, so it resets to 0.
        if (endMins.getCurrentItem() >= endMinsData.length) {
            endMins.setCurrentItem(0);
        }
    }

    /**
     * Returns hour labels in HOURS order from minHour to maxHour inclusive. A maxHour of 0 or
     * below means no upper limit, and exactly 0 also appends "00" last: (8, 0) gives 08..23 then
     * 00, which is how a midnight end follows 23. The LinkedHashSet keeps that order and drops the
     * extra "00" when it is already first. (20, 10) gives an empty array.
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
     * Keeps the minute labels at or above mins, in order; a value above 55 gives an empty array.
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
     * Index of the label equal to mins: 35 gives 7. A value not in the table, such as 37, gives 0,
     * the "00" entry.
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
