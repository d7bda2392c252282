/*
 * Loads the signed-in user's cars and shows one tab per car, or an error or empty state with a
 * single action button. Each onResume calls getCarData, which switches to a loading state and
 * requests the car list. The callback sorts the reply into one of three messages for the handler,
 * which sets the views. On success, readData copies the list into carData, which the pager adapter
 * reads for its page count, titles and fragments. The action button either retries or opens the
 * add-car screen, and a successful add offers to go on to the release screen.
 */
package com.jx885.coach.ui.ordercar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilDialog;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_OrderCar_Query extends BaseActivity {
    final public static String TAG = Activity_OrderCar_Query.class.getSimpleName();

    public Activity_OrderCar_Query() {
    }

    /**
     * Backing list for the pager adapter, which reads it directly; readData replaces its contents
     * in place rather than assigning a new list.
     */
    private ArrayList<BeanCarInfo> carData = new ArrayList<BeanCarInfo>();

    private ProgressBar mProgressBar;
    private ViewPager pager;
    private TabPageIndicator indicator;
    private CarPagerAdapter adapter;
    private TextView errTvInfo;
    private Button errBtnReply;
    private Api_OrderCar api = new Api_OrderCar(this);

    private final int REQ_ADDCAR = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ordercar_query);
        super.onCreate(savedInstanceState);
        setTransStatubar();
    }

    @Override
    public void initView() {
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        errTvInfo = (TextView) findViewById(R.id.err_text_msg);
        errBtnReply = (Button) findViewById(R.id.err_btn_reply);
        errBtnReply.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The field is typed as the base pager adapter, but the instance is the inner adapter
        // backed by carData; the indicator is bound only after the pager has its adapter.
        adapter = new CarInfoUserListAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    @Override
    public void onClick(View v) {
        if (v == errBtnReply) {
            // The button's label records which failure set it: "立即添加" comes from the no-car
            // message and opens the add screen, while any other label, "重试" after a request error,
            // reloads.
            if (TextUtils.equals(errBtnReply.getText().toString(), "立即添加")) {
                Intent i = new Intent(this, Activity_OrderCar_CarInfo_Add.class);
                startActivityForResult(i, REQ_ADDCAR);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                getCarData();
            }
        } else if (v.getId() == R.id.actionbar_back) {
            overridePendingTransitionFinish();
        }
    }

    /**
     * Reloads on every resume, including the return from the add screen, so a newly added car
     * shows without extra handling.
     */
    public void onResume() {
        super.onResume();
        getCarData();
    }

    /**
     * 获取车辆详情
     */
    private void getCarData() {
        // Resets to the loading state: only the progress bar is visible until the handler picks an
        // outcome.
        mProgressBar.setVisibility(View.VISIBLE);
        errBtnReply.setVisibility(View.GONE);
        errTvInfo.setVisibility(View.GONE);
        indicator.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.INVISIBLE);

        api.GetCarinfo(false, UserKeeper.getUserId(this), new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                // A failed request goes to the retry state and shows the server's error text.
                if (!bean.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR1, bean.getErrInfo()));
                } else {
                    // A reply whose data is not a JSON array is treated the same as an empty car
                    // list, leading to the add-car prompt.
                    if (!(bean.getData() instanceof JSONArray)) {
                        handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR2,
                                getString(R.string.ordercar_addcar_nocall_tips)));// 无车辆，默认显示第一次添加
                    } else {
                        Type listType = new TypeToken<ArrayList<BeanCarInfo>>() {
                        }.getType();
                        // Gson parses the array text into BeanCarInfo objects using the generic
                        // list type captured by the TypeToken.
                        ArrayList<BeanCarInfo> list = new Gson().fromJson(bean.getData().toString(), listType);
                        if (list == null || list.size() <= 0) { // 无车辆，默认显示第一次添加
                            handler.sendMessage(handler.obtainMessage(MSG_GETCAR_ERR2,
                                    getString(R.string.ordercar_addcar_nocall_tips)));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_GETCAR_SUCC, list));
                        }
                    }

                }
            }
        });
    }

    /**
     * Message codes for request error, no cars and success; REQ_ADDCAR also uses 21, but request
     * codes and message codes never meet.
     */
    final int MSG_GETCAR_ERR1 = 21;
    final int MSG_GETCAR_ERR2 = 22;
    final int MSG_GETCAR_SUCC = 23;
    /**
     * The request callback only posts messages, so every view change happens here on the thread
     * that created this handler.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETCAR_ERR1:
                    mProgressBar.setVisibility(View.GONE);
                    indicator.setVisibility(View.INVISIBLE);
                    pager.setVisibility(View.INVISIBLE);
                    errBtnReply.setVisibility(View.VISIBLE);
                    errBtnReply.setText("重试");
                    errTvInfo.setVisibility(View.VISIBLE);
                    errTvInfo.setText((String) msg.obj);
                    break;

                case MSG_GETCAR_ERR2:
                    mProgressBar.setVisibility(View.GONE);
                    indicator.setVisibility(View.INVISIBLE);
                    pager.setVisibility(View.INVISIBLE);
                    errBtnReply.setVisibility(View.VISIBLE);
                    errBtnReply.setText("立即添加");
                    errTvInfo.setVisibility(View.VISIBLE);
                    errTvInfo.setText((String) msg.obj);
                    break;

                case MSG_GETCAR_SUCC:
                    // The cast matches the success branch, which posts the parsed list as the
                    // message object.
                    readData((ArrayList<BeanCarInfo>) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载并显示车辆信息
     */
    private void readData(ArrayList<BeanCarInfo> list) {
        // Called before carData is cleared, so the adapter sees both the previous list and the new
        // one.
        adapter.carsLoaded(carData, list);
        carData.clear();
        carData.addAll(list);
        mProgressBar.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        errBtnReply.setVisibility(View.GONE);
        errTvInfo.setVisibility(View.GONE);
        // The pager adapter is notified before the indicator so the tabs are rebuilt from the
        // updated count and titles.
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry an Intent are handled, and super is called only in
        // that case.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQ_ADDCAR:// 添加车辆
                    // After a car is added, asks whether to publish a booking now; confirming
                    // opens the release screen, and cancelling leaves this screen as it is.
                    UtilDialog.MsgBox(this, "添加成功",
                            "车辆已添加，是否立即去发布约车？",
                            "发布约车",
                            "稍后",
                            new UtilDialog.ResultOk() {
                                @Override
                                public void result() {
                                    Intent i = new Intent(Activity_OrderCar_Query.this, Activity_OrderCar_Release.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                }
                            }, new UtilDialog.ResultCancel() {
                                @Override
                                public void result() {
                                }
                            }
                    );
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pages come straight from the outer carData, so getCount, titles and items always follow the
     * latest list once notifyDataSetChanged is called.
     */
    class CarInfoUserListAdapter extends CarPagerAdapter {

        public CarInfoUserListAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Each page is a fresh fragment that gets its car as a Serializable under "CarInfo"
            // and showType 1 in its arguments.
            Fragment_OrderCar_Info_Release f = new Fragment_OrderCar_Info_Release();
            Bundle b = new Bundle();
            b.putSerializable("CarInfo", carData.get(position));
            b.putInt("showType", 1);
            f.setArguments(b);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the car's name at that position.
            return carData.get(position).getName();
        }

        @Override
        public int getCount() {
            return carData.size();
        }
    }

}
