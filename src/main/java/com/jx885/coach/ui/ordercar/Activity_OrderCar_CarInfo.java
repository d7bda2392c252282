/*
 * Shows the signed-in coach's cars as a pull-to-refresh list and sends taps to the add/edit
 * screen. onResume starts a load through getData, whose callback either fills CarData through the
 * adapter or calls setGetDataErr, which shows a message and one action button. That button's label
 * then decides in onClick whether it opens the add screen, opens the login screen or retries. The
 * isGetData flag, shared by getData and its callback, keeps one request in flight at a time.
 * Results from the add screen set req_type, which is sent back under "type" when this screen
 * closes.
 */
package com.jx885.coach.ui.ordercar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.PageListView;
import com.jx885.coach.view.ViewActionBar;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_OrderCar_CarInfo extends BaseActivity {
    public static final String TAG = Activity_OrderCar_CarInfo.class
            .getSimpleName();
    private Api_OrderCar api;
    private LayoutInflater inflater;
    private Adapter mAdapter;
    private MaterialRefreshLayout materialRefreshLayout;
    private PageListView mListView;
    private TextView errTvInfo;
    private Button errBtnReply;
    private Button btnAddCar;
    /**
     * Label of the error button when there are no cars; onClick compares the button text with this
     * same constant, so the text shown is what selects the add-car branch.
     */
    private final String UNDATA_ADD_CAR = "立即添加";
    /**
     * True while a car-list request is outstanding; getData drops new requests until the callback
     * resets it.
     */
    private boolean isGetData = false;
    /**
     * Backing list for the adapter. Adapter.clear replaces it with a new empty list rather than
     * emptying it, so a reference taken earlier keeps the old rows.
     */
    private ArrayList<BeanCarInfo> CarData=new ArrayList<>();
    /**
     * Outcome code last returned by the add screen: 1 after adding, 2 after editing, 3 after
     * deleting, and 0 if none came back.
     */
    private int req_type=0;
    /**
     * Request code for every launch of Activity_OrderCar_CarInfo_Add, whether from an add button
     * or from a tapped card.
     */
    private final int REQ_ADDCAR=11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ordercar_carinfo);
        api = new Api_OrderCar(this);
        inflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        super.initActionbar();
        mActionBar.setTitle("车辆管理");
        // The toolbar back arrow and the hardware back key in onKeyDown both build the same result
        // Intent, carrying req_type under "type".
        mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
            @Override
            public void OnClickListener(View v) {
                Intent i=new Intent();
                i.putExtra("type",req_type);
                overridePendingTransitionFinish(i);
            }
        });
    }

    @Override
    public void initView() {
        mListView = (PageListView) findViewById(R.id.mlistview);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
        errTvInfo = (TextView) findViewById(R.id.err_text_msg);
        errBtnReply = (Button) findViewById(R.id.err_btn_reply);
        errBtnReply.setOnClickListener(this);
        btnAddCar=(Button)findViewById(R.id.bottombar_btn_addcar);
        btnAddCar.setOnClickListener(this);

        mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
            @Override
            public void onScrollLast() {
            }

            @Override
            public void onPageRefresh(View mListView, int page) {
            }
        });
    }

    @Override
    public void initData() {
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        mListView.setFooterMsg("", -1);
        // A pull-down refresh forces a reload and tells the progress view it came from a pull;
        // load-more does nothing, since getData fetches the whole list in one request.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getData(true,true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the list reloads after returning from the add screen. Without a
        // positive user id it shows the login prompt instead, whose button label onClick
        // recognises.
        int userId = UserKeeper.getUserId(this);
        if (userId <= 0) {
            setGetDataErr(getString(R.string.nologin_tips), getString(R.string.nologin_tips_btn));
        } else {
            getData(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key builds the result; super.onKeyDown still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent i=new Intent();
            i.putExtra("type",req_type);
            overridePendingTransitionFinish(i);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Non-pull overload; isForce is passed through to Api_OrderCar.GetCarinfo.
     */
    private void getData(boolean isForce) {
        getData(isForce,false);
    }

    /**
     * Clears the list and error views, shows progress, then asks for the user's cars. A call made
     * while a request is pending is dropped whole, including a pull refresh, whose spinner is
     * still stopped when the first request returns.
     */
    private void getData(boolean isForce,boolean isPullRefresh) {
        if (!isGetData) {
            mAdapter.clear();
            errBtnReply.setVisibility(View.GONE);
            errTvInfo.setVisibility(View.GONE);
            mListView.showProgress("加载中...", 1,isPullRefresh);

            isGetData = true;
            api.GetCarinfo(isForce,UserKeeper.getUserId(this), new ApiRequest() {
                @Override
                public void onResult(BeanRequest bean) {
                    // The flag is reset and the spinner stopped before the isFinishing check, so
                    // the flag is cleared even when the screen is closing.
                    isGetData = false;
                    materialRefreshLayout.finishRefresh();
                    if (isFinishing()) return;

                    if (!bean.isSuccess()) {
                        setGetDataErr(bean.getErrInfo(), "重试");
                    } else {
                        // A payload that is not an array counts as "no cars": the add prompt is
                        // shown and is_lack_carinfo is set to true.
                        if (!(bean.getData() instanceof JSONArray)) {
                            setGetDataErr(getString(R.string.ordercar_addcar_nocall_tips),UNDATA_ADD_CAR);
                            UtilPref.setPreference(Activity_OrderCar_CarInfo.this,"is_lack_carinfo",true);
                            return;
                        }

                        Type listType = new TypeToken<ArrayList<BeanCarInfo>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // Gson maps the array text to BeanCarInfo objects; for example, a
                        // two-element array gives a list of size 2 and two rows.
                        ArrayList<BeanCarInfo> list =  gson.fromJson(bean.getData().toString(), listType);
                        // Only a non-empty list clears is_lack_carinfo and shows the bottom add
                        // button; an empty array takes the same path as a missing one.
                        if(list!=null&&list.size()>0){
                            // clear() swaps in a fresh CarData, so the addAll below fills the new
                            // list before the redraw.
                            mAdapter.clear();
                            mListView.setFooterMsg("",-1);
                            UtilPref.setPreference(Activity_OrderCar_CarInfo.this,
                                    "is_lack_carinfo",false);
                            btnAddCar.setVisibility(View.VISIBLE);
                            CarData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        else{
                            setGetDataErr(getString(R.string.ordercar_addcar_nocall_tips),UNDATA_ADD_CAR);
                            UtilPref.setPreference(Activity_OrderCar_CarInfo.this,"is_lack_carinfo",true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empties the list, hides progress and the bottom add button, and shows errInfo. An empty
     * strReply hides the action button; otherwise its text becomes the command that onClick
     * dispatches on.
     */
    private void setGetDataErr(String errInfo, String strReply) {
        mAdapter.clear();
        mListView.hidePrigress(null);
        btnAddCar.setVisibility(View.GONE);
        errTvInfo.setText(errInfo);
        errTvInfo.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(strReply)) {
            errBtnReply.setText("");
            errBtnReply.setVisibility(View.GONE);
        } else {
            errBtnReply.setText(strReply);
            errBtnReply.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The error button's action is chosen by its current text. The add label opens the add
        // screen, the login label drops the stored user and opens login, and any other label, such
        // as "重试", forces a reload.
        if (v == errBtnReply) {
            if (TextUtils.equals(errBtnReply.getText().toString(),UNDATA_ADD_CAR)){
                Intent i = new Intent(this, Activity_OrderCar_CarInfo_Add.class);
                startActivityForResult(i,REQ_ADDCAR);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            } else {
                if(TextUtils.equals(errBtnReply.getText().toString(),getString(R.string.nologin_tips_btn))){
                    UserKeeper.keepUserInfo(this, null);
                    Intent i = new Intent(this, Activity_Login.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
                } else {
                    getData(true);
                }
            }
        } else if(id==R.id.bottombar_btn_addcar){
            Intent i = new Intent(this, Activity_OrderCar_CarInfo_Add.class);
            startActivityForResult(i,REQ_ADDCAR);
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data count, and the others return before
        // super.onActivityResult. A result from the add screen stores its type so this screen can
        // pass it on when it closes.
        if (resultCode != RESULT_OK || data == null) return;
        if(requestCode == REQ_ADDCAR){
            req_type=data.getIntExtra("type",0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rows come straight from the outer CarData field, and getItem and getItemId return
     * placeholders, so row data is reached only through CarData.
     */
    private class Adapter extends BaseAdapter {
        /**
         * Reassigned on every getView call; it points only at the holder of the row being bound.
         */
        private ViewHolder holder = null;

        public void clear() {
            CarData = new ArrayList<>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return CarData == null ? 0 : CarData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new row is inflated and its views cached in a ViewHolder tag; a recycled row
            // reuses that tag instead of looking the views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_ordercar_carinfo, viewGroup, false);
                holder.imgType=(ImageView)convertView.findViewById(R.id.carinfo_type);
                holder.carName = (TextView)convertView.findViewById(R.id.carinfo_name);
                holder.carMemo = (TextView)convertView.findViewById(R.id.carinfo_memo);
                holder.mCardView=(LinearLayout)convertView.findViewById(R.id.cardview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BeanCarInfo bean = CarData.get(position);
            // The title falls back from name to plate to "未命名"; for example, a car with no name
            // and plate "A1" shows "A1".
            if(!TextUtils.isEmpty(bean.getName())){
                holder.carName.setText(bean.getName());
            } else{
                if(!TextUtils.isEmpty(bean.getNumberplate())){
                    holder.carName.setText(bean.getNumberplate());
                } else {
                    holder.carName.setText("未命名");
                }
            }
            if(!TextUtils.isEmpty(bean.getMemo())){
                holder.carMemo.setText(bean.getMemo());
            } else {
                holder.carMemo.setText("");
            }

            // Subject "3" gets the type3 icon, and every other value, including empty, gets type2,
            // which matches the add screen's fallback to subject 2.
            if(!TextUtils.isEmpty(bean.getSubjects())&&TextUtils.equals(bean.getSubjects(),"3")){
                holder.imgType.setImageResource(R.drawable.ordercar_info_type3);
            } else {
                holder.imgType.setImageResource(R.drawable.ordercar_info_type2);
            }

            // A tap opens the add screen in read mode with this row's bean. Position is captured
            // at bind time, so the listener is replaced each time the row is rebound.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Activity_OrderCar_CarInfo.this, Activity_OrderCar_CarInfo_Add.class);
                    i.putExtra("isReadMode",true);
                    i.putExtra("data",CarData.get(position));
                    startActivityForResult(i,REQ_ADDCAR);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
            });
            return convertView;
        }

        private final class ViewHolder {
            private ImageView imgType;
            private TextView carName;
            private TextView carMemo;
            private LinearLayout mCardView;
        }
    }
}
