/*
 * Loads a coach's default booking template from the server, sorts its time slots by area value 1,
 * 2 or 3 into three SettingTimeArea editors, and saves the combined slots back as a new template.
 * A separate maximum-time setting is loaded and updated through Api_Common and shown as minutes or
 * hours. Results that change the layout pass through the shared handler as message codes 21–26,
 * which switch between the progress bar, the error or prompt panel and the editor layout. onCreate
 * sets the content view and creates the API object before super.onCreate, and it starts both
 * fetches after that call.
 */
package com.jx885.coach.ui.ordercar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanOrdercarMaxtime;
import com.jx885.coach.bean.BeanTimeList;
import com.jx885.coach.dialog.DialogOrdercarResMaxTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.SettingTimeArea;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 教练员设置约车模板
 */
public class Activity_OrderCar_Template extends BaseActivity {

    // 重试按钮
    private Button errBtnReply;
    /**
     * Shown while the default template loads; every template message from the handler hides it
     * again.
     */
    private ProgressBar mProgressBar;

    //footbar
    private Button bottombar_btn_save;
    // 信息
    private TextView errTvInfo;
    // 无模板时按钮上的文字
    private final String TEXT_REPLY_ADDTEMP = "立即设置";
    /**
     * Created in onCreate and used to fetch the template, to save it, and to clear the template
     * cache after a save.
     */
    private Api_OrderCar api;
    // date time
    private View mTimeDateLayout;
    /**
     * Each editor receives only the slots whose getTimeArea is 1, 2 or 3 respectively.
     */
    private SettingTimeArea mTimeMorning, mTimeAftermoon, mTimeEvening;

    /**
     * The layout is set and the API is built before super.onCreate. The fetches run after it,
     * because they use views found in initView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ordercar_template);
        api = new Api_OrderCar(Activity_OrderCar_Template.this);

        super.onCreate(savedInstanceState);
        super.initActionbar();

        // The true flag is passed through unchanged to GetReserveTemplateDefault, and so is every
        // retry.
        getTemplateDefault(true);
        getYcwhere();
    }

    @Override
    public void initView() {
        bottombar_btn_save = (Button) findViewById(R.id.bottombar_btn_save);
        bottombar_btn_save.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        errTvInfo = (TextView) findViewById(R.id.err_text_msg);
        // 重试按钮
        errBtnReply = (Button) findViewById(R.id.err_btn_reply);
        errBtnReply.setOnClickListener(this);
        // time
        mTimeDateLayout = findViewById(R.id.ordercar_time_layout);
        mTimeMorning = (SettingTimeArea) findViewById(R.id.ordercar_time_morning);
        mTimeAftermoon = (SettingTimeArea) findViewById(R.id.ordercar_time_aftermoon);
        mTimeEvening = (SettingTimeArea) findViewById(R.id.ordercar_time_evening);
        // These listeners ignore the reported count; editing a slot changes nothing else on the
        // screen.
        mTimeMorning.setOnChangeListener(new SettingTimeArea.OnChangeListener() {

            @Override
            public void result(int count) {
            }
        });
        mTimeAftermoon.setOnChangeListener(new SettingTimeArea.OnChangeListener() {

            @Override
            public void result(int count) {
            }
        });
        mTimeEvening.setOnChangeListener(new SettingTimeArea.OnChangeListener() {

            @Override
            public void result(int count) {
            }
        });

        // These max-time fields are declared further down, next to the requests that use them.
        mMaxTimeProg = (ProgressBar) findViewById(R.id.ordercar_maxtime_progress);
        mMaxTime = (TextView) findViewById(R.id.ordercar_maxtime_values);
        findViewById(R.id.ordercar_maxtime_layout).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v == bottombar_btn_save) {
            // The morning list gathers all the slots, and the afternoon and evening slots are
            // added after it. The saved array therefore lists morning, then afternoon, then
            // evening.
            ArrayList<BeanTimeList> list = mTimeMorning.getData();
            list.addAll(mTimeAftermoon.getData());
            list.addAll(mTimeEvening.getData());
            if (list != null && list.size() > 0) {
                apiSave(list);
            } else {
                UtilToast.showAlert(Activity_OrderCar_Template.this, "请先设置");
            }
        } else if (v == errBtnReply) {
            // The same button means two things, and its label tells which. After MSG_GET_ERR_2 it
            // reads TEXT_REPLY_ADDTEMP and opens empty editors without any request. After
            // MSG_GET_ERR_1 it reads the retry text and fetches again.
            if (TextUtils.equals(errBtnReply.getText().toString(), TEXT_REPLY_ADDTEMP)) {
                errBtnReply.setVisibility(View.GONE);
                errTvInfo.setVisibility(View.GONE);
                mTimeDateLayout.setVisibility(View.VISIBLE);
                bottombar_btn_save.setVisibility(View.VISIBLE);
            } else {
                getTemplateDefault(true);
            }
        } else if (v.getId() == R.id.ordercar_maxtime_layout) {
            // -1 tells the dialog that no maximum time has been loaded yet.
            int currentMaxTime = mBeanMTime == null ? -1 : mBeanMTime.getMaxtime();
            new DialogOrdercarResMaxTime(Activity_OrderCar_Template.this, currentMaxTime, new DialogOrdercarResMaxTime.ResultOk() {

                @Override
                public void result(int maxTime) {
                    // Only positive values are sent. A result of zero or less from the dialog
                    // leaves the setting as it was.
                    if (maxTime > 0) {
                        PostYcwhere(maxTime);
                    }
                }
            }).show();
        }
    }

    private ProgressBar mMaxTimeProg;
    private TextView mMaxTime;
    /**
     * Set by getYcwhere from the first record, or by PostYcwhere from its response when still
     * null. Its ID identifies the record on each later update.
     */
    private BeanOrdercarMaxtime mBeanMTime = null;

    /**
     * Shows the small progress bar, then reports through the handler either the loaded minutes or
     * MSG_GET_MAXTIME_ERR. The error message makes the label show the unlimited text.
     */
    private void getYcwhere() {
        mMaxTimeProg.setVisibility(View.VISIBLE);
        new Api_Common(Activity_OrderCar_Template.this).GetYcwhere(new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    handler.sendEmptyMessage(MSG_GET_MAXTIME_ERR);
                } else {
                    if (bean.getData() instanceof JSONArray) {
                        Type listType = new TypeToken<ArrayList<BeanOrdercarMaxtime>>() {
                        }.getType();
                        ArrayList<BeanOrdercarMaxtime> list = (new Gson()).fromJson(bean.getData().toString(), listType);
                        if (list != null && list.size() > 0) {
                            // Only the first record is used, even when the server returns several.
                            mBeanMTime = list.get(0);
                            handler.sendMessage(handler.obtainMessage(MSG_GET_MAXTIME_SUCC, mBeanMTime.getMaxtime()));
                        } else {
                            handler.sendEmptyMessage(MSG_GET_MAXTIME_ERR);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_GET_MAXTIME_ERR);
                    }
                }

            }
        });
    }

    private void PostYcwhere(int maxtime) {
        // With no record loaded, -1 is sent as the ID.
        new Api_Common(Activity_OrderCar_Template.this).PostYcwhere(mBeanMTime == null ? -1 : mBeanMTime.getID(), maxtime, new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    UtilToast.showAlert(Activity_OrderCar_Template.this, bean.getErrInfo());
                } else {
                    // The first save with no loaded record parses the response data as a single
                    // object, not an array. Its maxtime is then replaced by the chosen value in
                    // every case.
                    if (mBeanMTime == null) {
                        mBeanMTime = (new Gson()).fromJson(bean.getData().toString(), BeanOrdercarMaxtime.class);
                    }

                    mBeanMTime.setMaxtime(maxtime);
                    UtilToast.showConfirm(Activity_OrderCar_Template.this, "设置成功");
                    // Reuses the load-success message so the label is redrawn with the same
                    // minute-to-hour formatting.
                    handler.sendMessage(handler.obtainMessage(MSG_GET_MAXTIME_SUCC, maxtime));
                }

            }
        });
    }


    //MSG------------
    final int MSG_SEND_SUCC = 21;
    /**
     * ERR_1 carries the server's error text. ERR_2 means the reply had no usable template and
     * shows the setup prompt. GET_SUCC carries the parsed slot list.
     */
    final int MSG_GET_ERR_1 = 22;
    final int MSG_GET_ERR_2 = 23;
    final int MSG_GET_SUCC = 24;
    final int MSG_GET_MAXTIME_ERR = 25;
    final int MSG_GET_MAXTIME_SUCC = 26;


    //查询默认模板
    private void getTemplateDefault(boolean isForce) {
        // Hides the editors and the error panel before the request, so only the progress bar is
        // visible until a message arrives.
        mTimeDateLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        errBtnReply.setVisibility(View.GONE);
        errTvInfo.setVisibility(View.GONE);

        api.GetReserveTemplateDefault(isForce, new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    // The error text rides in msg.obj and is shown in errTvInfo, with a retry
                    // label on the button.
                    handler.sendMessage(handler.obtainMessage(MSG_GET_ERR_1, bean.getErrInfo()));
                } else {
                    if (bean.getData() instanceof JSONArray) {
                        Type listType = new TypeToken<ArrayList<BeanTimeList>>() {
                        }.getType();
                        ArrayList<BeanTimeList> list = (new Gson()).fromJson(bean.getData().toString(), listType);
                        // An empty list is handled like a reply that is not an array. Both lead to
                        // the setup prompt rather than to an error.
                        if (list != null && list.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(MSG_GET_SUCC, list));
                        } else {
                            handler.sendEmptyMessage(MSG_GET_ERR_2);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_GET_ERR_2);
                    }
                }

            }
        });
    }

    /**
     * Serialises the slots with Gson and converts them to an org.json JSONArray for
     * SetReserveTemplate. If that conversion throws, arr stays null and is still passed on.
     */
    private void apiSave(ArrayList<BeanTimeList> list) {
        showProgDialog();
        String jsonArr = (new Gson()).toJson(list);

        JSONArray arr = null;
        try {
            arr = new JSONArray(jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every save sends the same fixed ID, name and numeric arguments; only the slot array
        // changes.
        api.SetReserveTemplate(-1, "默认", 60, 1, arr, new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                // The progress dialog is hidden on both outcomes. A failure shows the server's
                // error and keeps the editors open so the user can try again.
                hideProgDialog();
                if (bean.isSuccess()) {
                    handler.sendEmptyMessage(MSG_SEND_SUCC);
                } else {
                    UtilToast.showErr(Activity_OrderCar_Template.this, bean.getErrInfo());
                }
            }
        });
    }

    /**
     * Runs all layout changes for the load and save results. Callers post codes here instead of
     * changing views inside the request callbacks.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_SEND_SUCC) {
                // Clears the template cache first, then shows the confirmation. Closing the dialog
                // finishes the activity.
                api.CacheClean_GetReserveTemplateDefault();
                UtilDialog.MsgBox(Activity_OrderCar_Template.this, "设置成功", "约车规则已设置成功，后续约车的日程，将按该规则来发布，您仍然可以修改该规则。", new UtilDialog.ResultOk() {

                    @Override
                    public void result() {
                        overridePendingTransitionFinish();
                    }
                });
            } else if (msg.what == MSG_GET_ERR_1) {
                mProgressBar.setVisibility(View.GONE);
                errBtnReply.setVisibility(View.VISIBLE);
                errTvInfo.setVisibility(View.VISIBLE);
                mTimeDateLayout.setVisibility(View.GONE);

                // Concatenating with an empty string turns whatever object was posted into text.
                errTvInfo.setText(msg.obj + "");
                errBtnReply.setText("重试");
                bottombar_btn_save.setVisibility(View.GONE);
            } else if (msg.what == MSG_GET_ERR_2) {
                mProgressBar.setVisibility(View.GONE);
                errBtnReply.setVisibility(View.VISIBLE);
                errTvInfo.setVisibility(View.VISIBLE);
                mTimeDateLayout.setVisibility(View.GONE);

                errTvInfo.setText("提示：" +
                        "\n1、为了方便您发布约车日程，请先设置约车规则；" +
                        "\n2、系统会按约车规则自动发布约车日程；" +
                        "\n3、约车规则可以根据你的需求调整；" +
                        "\n4、请认真设置。");
                errBtnReply.setText(TEXT_REPLY_ADDTEMP);

                bottombar_btn_save.setVisibility(View.GONE);
            } else if (msg.what == MSG_GET_SUCC) {
                mProgressBar.setVisibility(View.GONE);
                errBtnReply.setVisibility(View.GONE);
                errTvInfo.setVisibility(View.GONE);
                bottombar_btn_save.setVisibility(View.VISIBLE);

                // LinkedHashSet keeps the server's order and drops slots that BeanTimeList
                // equality treats as duplicates. A slot whose area is not 1, 2 or 3 is discarded.
                Set<BeanTimeList> listMorning = new LinkedHashSet<BeanTimeList>();
                Set<BeanTimeList> listAftermoon = new LinkedHashSet<BeanTimeList>();
                Set<BeanTimeList> listEvening = new LinkedHashSet<BeanTimeList>();
                ArrayList<BeanTimeList> list = (ArrayList<BeanTimeList>) msg.obj;
                for (BeanTimeList time : list) {
                    if (time.getTimeArea() == 1) {
                        listMorning.add(time);
                    } else if (time.getTimeArea() == 2) {
                        listAftermoon.add(time);
                    } else if (time.getTimeArea() == 3) {
                        listEvening.add(time);
                    }
                }
                mTimeMorning.setData(listMorning);
                mTimeAftermoon.setData(listAftermoon);
                mTimeEvening.setData(listEvening);

                mTimeDateLayout.setVisibility(View.VISIBLE);
            } else if (msg.what == MSG_GET_MAXTIME_ERR) {
                mMaxTimeProg.setVisibility(View.GONE);
                mMaxTime.setText("不限");
            } else if (msg.what == MSG_GET_MAXTIME_SUCC) {
                mMaxTimeProg.setVisibility(View.GONE);
                // Splits the minutes into hours and remainder. For example, 45 shows as 45
                // minutes, 120 as 2 hours, and 90 as 1 hour 30 minutes.
                int maxtime = (Integer) msg.obj;
                int hour = maxtime / 60;
                int min = maxtime % 60;
                if (hour == 0) {
                    mMaxTime.setText(maxtime + "分钟");
                } else {
                    if (min == 0) {//有小时,无分时
                        mMaxTime.setText(hour + "小时");
                    } else {
                        mMaxTime.setText(hour + "小时" + min + "分钟");
                    }
                }
            }
            // Passes every message on to the base Handler after the matching branch runs,
            // including codes that no branch handles.
            super.handleMessage(msg);
        }
    };
}
