/*
 * Lists coaches near the device location in pages of 10, filtered by the search box text, and
 * opens a coach's web page when one is tapped. A Baidu location client reports a fix every 800 ms
 * into lat and lng; getData loads nothing while either is 0 or below, and the first accepted fix
 * loads page 1. Loads start from resume, the search box and its button, the retry button,
 * pull-to-refresh and the list footer, and isGetData lets only one request run at a time. Each
 * reply either appends a page and sets the footer to the next page number or -1, or shows the
 * empty state with the retry button.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.PageListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 教练列表
 */
public class Activity_Coach extends BaseActivity {

    public static final String TAG = Activity_Coach.class.getSimpleName();
    private LayoutInflater inflater;
    private PageListView mListView;
    private ArrayList<BeanCoach> coachData = new ArrayList<BeanCoach>();
    private Adapter mAdapter;
    private Button btnReply;
    private EditText etSearch;
    private Api_Common apiComm;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * True while a coach list request is in flight; it is set just before the request and cleared
     * first thing in its callback, and any getData call in between returns without loading.
     */
    private boolean isGetData = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data reloads page 1 for REQ_DETAIL; other results
        // also skip the base handler.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQ_DETAIL) {
                getData(1, true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coach);
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        apiComm = new Api_Common(this);
        super.initActionbar();
    }

    @Override
    public void initView() {
        mListView = (PageListView) findViewById(R.id.mlistview);
        btnReply = (Button) findViewById(R.id.btn_reply);
        etSearch = (EditText) findViewById(R.id.etSearch);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
        findViewById(R.id.etSearch_btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        btnReply.setOnClickListener(this);
        startGetLocation();
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh forces page 1 and flags the call as a pull, so the indicator is
                // ended at once if a request is already running.
                getData(1, true, true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        // -1 is the page number used whenever there is no next page, so the footer starts with
        // nothing to load.
        mListView.setFooterMsg("", -1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of coachData are ignored.
                if (coachData.size() > position) {
                    int coachId = coachData.get(position).getID();
                    Intent i = new Intent(Activity_Coach.this, Activity_Web.class);
                    i.putExtra("url", "http://weixin.coachapp.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid="+coachId);
                    i.putExtra("isShowActionbar", true);
                    // Sharing is offered only when the tapped coach is the logged-in user.
                    i.putExtra("isShowShare",coachId == UserKeeper.getUserId(Activity_Coach.this));
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {
            @Override
            public void onScrollLast() {
                // Loads the page number the footer holds; after the last page that number is -1
                // and getData returns at once.
                getData(mListView.getFooterPageNum(), true);
            }

            @Override
            public void onPageRefresh(View v, int pageNum) {
                getData(pageNum, true);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v == etSearch) {
                    getData(1, true);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnReply) {
            getData(1, true);
        } else if (v.getId() == R.id.etSearch_btn) {
            getData(1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int userId = UserKeeper.getUserId(this);
        // Without a logged-in user the list is cleared and the retry button shows the login tip
        // instead of loading.
        if (userId <= 0) {
            btnReply.setVisibility(View.VISIBLE);
            mAdapter.clear();
            mListView.hidePrigress(null);
            btnReply.setText(getString(R.string.nologin_tips));
        } else {
            // This load is not forced. The first location fix forces page 1 anyway.
            getData(1, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the 800 ms location updates; the client is null only if startGetLocation never
        // ran.
        if (mLocClient != null)
            mLocClient.stop();
        super.onDestroy();
    }

    private void getData(int pageNum, boolean isForce) {
        getData(pageNum, isForce, false);
    }

    // 列表适配器
    private class Adapter extends BaseAdapter {
        public void clear() {
            // Replaces coachData with a new empty list rather than emptying the old one, then
            // redraws.
            coachData = new ArrayList<BeanCoach>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (coachData == null) ? 0 : coachData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // holder is an adapter field shared across calls; after this branch it points at
                // the tag of the row being bound.
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_coach, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.coach_name);
                holder.telno = (TextView) convertView.findViewById(R.id.coach_telno);
                holder.remark = (TextView) convertView.findViewById(R.id.coach_remark);
                holder.school = (TextView) convertView.findViewById(R.id.coach_school);
                holder.mHead = (CircularImage) convertView.findViewById(R.id.coach_head);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BeanCoach bean = coachData.get(position);
            holder.name.setText(Common.doNullStr(bean.getName()));
            holder.school.setText(Common.doNullStr(bean.getMessage()));
            holder.telno.setText("带教车型：" + Common.doNullStr(bean.getCartype()));
            // The popularity count is followed by a fixed ranking label.
            holder.remark.setText("人气值：" + bean.getFxcount() + "\t排行榜：敬请期待");

            // The head image URL is built from the coach's headpic and loaded asynchronously by
            // Universal Image Loader with the app's head-image options.
            ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(bean.getHeadpic()), holder.mHead, SoftApplication.imageOptionsHead);
            return convertView;
        }

        private ViewHolder holder = null;

        private final class ViewHolder {
            private TextView name;
            private TextView telno;
            private TextView school;
            private TextView remark;
            private CircularImage mHead;
        }
    }

    private final int REQ_DETAIL = 11;

    /**
     * @param pageNum       页码
     * @param isForce       是否强制联网
     * @param isPullRefresh 是否下拉刷新
     */
    private void getData(int pageNum, boolean isForce, boolean isPullRefresh) {
        // A pull refresh arriving while a request runs would return below without ending its
        // indicator, so the indicator is ended here first.
        if (isPullRefresh && isGetData) {
            materialRefreshLayout.finishRefresh();
        }
        // Page numbers of 0 or less, such as the footer's -1 after the last page, and calls that
        // overlap a running request are dropped.
        if (pageNum <= 0 || isGetData) {
            return;
        }
        String name = etSearch.getText().toString();
        // No request is sent until a location fix has set both coordinates above 0; the first fix
        // calls back in with page 1.
        if (lat <= 0 || lng <= 0) {
            return;
        }
        // Page 1 starts a new list: the rows are dropped and the retry button hidden before the
        // request goes out.
        if (pageNum == 1) {
            mAdapter.clear();
            btnReply.setVisibility(View.GONE);
        }
        // Set only after every early return, so a refused call never leaves the flag set.
        isGetData = true;
        mListView.showProgress("加载中...", pageNum, isPullRefresh);
        // Requests page pageNum with 10 rows per page, using the search text, the current
        // coordinates and isForce.
        apiComm.Getcoachlist(isForce, name, lat, lng, pageNum, 10, new ApiRequest() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(BeanRequest bean) {
                isGetData = false;
                // Every page-1 reply ends the pull-refresh indicator, whether or not the load
                // began as a pull.
                if (pageNum == 1) materialRefreshLayout.finishRefresh();
                if (!bean.isSuccess()) {// 失败
                    // On error the rows already shown stay, and the error text goes to the footer.
                    mListView.hidePrigress(bean.getErrInfo());
                } else if (!(bean.getData() instanceof JSONArray)) {
                    if (pageNum == 1) {
                        btnReply.setVisibility(View.VISIBLE);
                        mAdapter.clear();
                        mListView.hidePrigress(null);
                        btnReply.setText("啥也木有哟~");
                    } else {
                        mListView.setFooterMsg("", -1);
                    }
                } else {
                    Type listType = new TypeToken<ArrayList<BeanCoach>>() {
                    }.getType();
                    ArrayList<BeanCoach> list = new Gson().fromJson(bean.getData().toString(), listType);
                    if (list != null && list.size() > 0) {
                        // With pageNumber 2 of pageCount 5 the footer offers page 3; at 5 of 5 it
                        // shows the total count and -1, which ends paging.
                        if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {//是否加载完毕
                            mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
                        } else {
                            mListView.setFooterMsg("加载完毕，共" + bean.getPage().getTotalCount() + "条记录", -1);
                        }
                        if (pageNum == 1) {
                            // Page 1 replaces the list, while later pages append to it.
                            mAdapter.clear();
                        }
                        coachData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty array is handled like a non-array reply: the empty state on
                        // page 1, or an empty footer with -1 on later pages.
                        if (pageNum == 1) {
                            btnReply.setVisibility(View.VISIBLE);
                            mAdapter.clear();
                            mListView.hidePrigress(null);
                            btnReply.setText("啥也木有哟~");
                        } else {
                            mListView.setFooterMsg("", -1);
                        }
                    }
                }
            }
        });
    }

    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();

    // 地图定位
    private void startGetLocation() {
        mLocClient = new LocationClient(this); // 声明LocationClient类
        mLocClient.registerLocationListener(myListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Coordinates come in Baidu's bd09ll latitude and longitude system and are passed to the
        // coach list request as they are.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Address details are requested so they can appear in the log line in the listener.
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes repeat every 800 ms and keep lat and lng current. Only the first accepted fix
        // calls getData(1, true).
        int span = 800;
        option.setScanSpan(span);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 0 means no location yet; getData refuses to load until both values are above 0.
     */
    private double lat = 0;
    private double lng = 0;

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fixes are used; null locations and any other fix type leave lat
            // and lng unchanged.
            if (location != null
                    && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation)) {

                Log.i(TAG, "经度:" + location.getLongitude() + ",纬度:"
                        + location.getLatitude() + ",省=" + location.getProvince()
                        + ",市=" + location.getCity() + ",市code="
                        + location.getCityCode() + ",县="
                        + location.getDistrict() + ",街道="
                        + location.getStreet() + ",街道号码="
                        + location.getStreetNumber());
                // Checked before the update: 0 or below in either coordinate means no fix has been
                // accepted yet, so only this first fix triggers a forced page 1.
                boolean isFirstFix = lat <= 0 || lng <= 0;
                lat = location.getLatitude();
                lng = location.getLongitude();
                if (isFirstFix) {
                    getData(1, true);
                }
            }
        }

    }

}
