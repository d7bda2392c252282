/*
 * Shows the current coach's own posts as a paged list under a header that holds the profile
 * picture, a cover image and a publish button. initData routes pull-to-refresh, footer paging and
 * item clicks into getData, which uses isGetData to block overlapping loads and fills
 * AdapterDiscoveryMine ten items per page. A cover change runs from the photo chooser back into
 * onResume, then a background compression thread, the handler, an OSS put and a server call. That
 * call's result updates UserKeeper, the cache and the header, again through the handler. Scrolling
 * fades the status bar strip and the action bar in over the height of the header.
 */
package com.jx885.coach.ui.discovery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCircle;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.ui.user.Activity_UserInfo;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.PageListView;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewActionBar;
import com.welrotro.materialrefresh.MaterialRefreshLayout;
import com.welrotro.materialrefresh.MaterialRefreshListener;
import com.welrotro.widget.album.Activity_Photo_Choose;
import com.welrotro.widget.album.Activity_Photo_Crop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * 标题：我的发布
 */
public class Activity_Discovery_Mine extends BaseActivity {

    private Activity_Discovery_Mine mContext;
    private PageListView mListView;
    private MaterialRefreshLayout materialRefreshLayout;
    private ImageView mStatusbar;
    private View headview;
    private ImageView mImgHead;
    /**
     * Cover image inside the list header; tapping it offers a cover change, and it is redrawn
     * after a successful upload.
     */
    private ImageView mImgHeadBg;
    /**
     * OSS client, filled in asynchronously by ApiPublic.GetStstoken the first time the cover menu
     * is used; uploadOSS reports failure while it is still null.
     */
    private OSS oss;

    private AdapterDiscoveryMine mAdapter;

    /**
     * Scroll offset at which the bar becomes fully opaque, taken from the action bar height; on
     * API 19 and above the status bar height is added to it as well.
     */
    private int stickyStopH;
    /**
     * Blocks a second list request while one is in flight; it is set in getData and cleared in the
     * response callback.
     */
    private boolean isGetData = false;
    /**
     * Last offset used for the fade; starting at -1 means the first real offset (0 or more) always
     * repaints.
     */
    private int lastScrollY = -1;
    private int indexPicHeight = 0;

    /**
     * The MSG_ values are Handler message codes and the REQ_ values are activity request codes, so
     * MSG_INDEXPIC_SUCC and REQ_UPLOAD_HEAD sharing 22 never meet.
     */
    private final int MSG_UPLOAD_INDEXPIC = 21;
    private final int MSG_USER_SUCC_HEAD = 12;
    private final int MSG_INDEXPIC_SUCC = 22;

    private final int REQ_REFRESH = 11;
    private final int REQ_UPLOAD_HEAD = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate so the layout already exists when the base
        // class starts.
        setContentView(R.layout.activity_discovery_mine);
        super.onCreate(savedInstanceState);

        mContext = this;
        initThisActionbar();

        // Height of the cover image in pixels as computed by Common.getPixels; it is the upper end
        // of the fade range used in onScrollChanged.
        indexPicHeight = Common.getPixels(this, 216);
        stickyStopH = (int) getResources().getDimension(R.dimen.abs__action_bar_default_height);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initThisActionbar() {
        mActionBar = (ViewActionBar) findViewById(R.id.actionbar);
        mActionBar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {

            @Override
            public void OnClickListener(View v) {
                overridePendingTransitionFinish();
            }
        });
        // mStatusbar is only assigned in initView, so both branches below need initView to have
        // run before this method.
        int sbh = Common.getStatusBarHeight(this);
        // On API 21 and above, the content is laid out under a transparent status bar, and
        // mStatusbar is sized to the status bar height so the fading color covers that strip too.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            mStatusbar.getLayoutParams().height = sbh;
            stickyStopH += sbh;
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mStatusbar.getLayoutParams().height = sbh;
            stickyStopH += sbh;
        }

    }

    @Override
    public void initView() {
        mListView = (PageListView) findViewById(R.id.mlistview);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mMaterialRefresh);
        mStatusbar = (ImageView) findViewById(R.id.actionbar_statusbar);

        // The header is inflated with no parent and added to the list in initData, so it takes
        // list position 0.
        headview = LayoutInflater.from(this).inflate(R.layout.listview_discovery_head2, null);
        mImgHead = (ImageView) headview.findViewById(R.id.head_img);
        mImgHeadBg = (ImageView) headview.findViewById(R.id.discovery_bg);
        mImgHeadBg.setOnClickListener(this);
        headview.findViewById(R.id.head_bg).setOnClickListener(this);
        headview.findViewById(R.id.head_btn_publish).setOnClickListener(this);

        // Both header images fall back to bundled drawables when UserKeeper has no stored URL.
        String userHeadurl = UserKeeper.get(this, "headpic", "");
        if (!TextUtils.isEmpty(userHeadurl)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), mImgHead, SoftApplication.imageOptionsHead);
        } else {
            mImgHead.setImageResource(R.drawable.icon_head_upload);
        }

        String indexPicUrl = UserKeeper.get(this, "indexpic", "");
        if (!TextUtils.isEmpty(indexPicUrl)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(indexPicUrl), mImgHeadBg,
                    SoftApplication.imageOptions);
        } else {
            mImgHeadBg.setImageResource(R.drawable._beside_mytopic_default_pic);
        }
    }

    @Override
    public void initData() {

        // Only pull-down refresh is handled here; loading more is driven by PageListView's footer
        // callbacks below.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getData(1, true, true);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
            }

        });

        mListView.setOnPageListViewListener(new PageListView.OnPageListViewListener() {

            // Reached the end of the list: loads the page number the footer last stored through
            // setFooterMsg.
            @Override
            public void onScrollLast() {
                getData(mListView.getFooterPageNum(), true);
            }

            // The footer page number doubles as a state: -2 (set when the first page is empty)
            // opens the publish screen, -1 (end of data) does nothing, and any other value loads
            // that page.
            @Override
            public void onPageRefresh(View v, int pageNum) {
                if (pageNum == -2) {
                    Intent i = new Intent(Activity_Discovery_Mine.this, Activity_Discovery_Publish.class);
                    startActivityForResult(i, REQ_REFRESH);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else if (pageNum != -1) {
                    getData(pageNum, true);
                }
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Activity_Discovery_Mine.this, Activity_Discovery_Detail.class);
                // position is shifted by one because the header view takes position 0 in the list.
                i.putExtra("data", mAdapter.getItem(position - 1));
                i.putExtra("isMe", true);
                startActivity(i);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }

        });

        mListView.setOnScrollCallbacks(new PageListView.OnScrollCallbacks() {
            @Override
            public void onScrollChanged(int position) {
                // Once the first visible row is past the header, the bar is simply fully opaque.
                if (position > 0) {
                    mStatusbar.setBackgroundColor(Color.argb(255, 0xEA, 0x5C, 0x05));
                    mActionBar.setBackgroundColor(Color.argb(255, 0xEA, 0x5C, 0x05));
                } else {
                    View v = mListView.getChildAt(0);
                    // 0 - v.getTop() is how far the header has scrolled off the top. The min caps
                    // it at the fade range; a range of 510 and a scroll of 800 give 510.
                    int scrollY = Math.min(0 - v.getTop(), indexPicHeight - stickyStopH);
                    // The bar only fades while the header is within the fade range. Past it, the
                    // offset is held at the end of the range, so the bar is fully opaque.
                    if (scrollY <= indexPicHeight - stickyStopH) {
                        // Skips repainting when the offset has not changed since the last
                        // callback.
                        if (scrollY != lastScrollY) {
                            lastScrollY = scrollY;
                            // 计算当前第一个item滚动的距离与透明的关系
                            int trans = (int) (0xFF / (double) (indexPicHeight - stickyStopH) * scrollY);
                            // Example: with a range of 510 and scrollY 255, trans = (int)(255 /
                            // 510.0 * 255) = 127, about half alpha.
                            mStatusbar.setBackgroundColor(Color.argb(trans, 0xEA, 0x5C, 0x05));
                            mActionBar.setBackgroundColor(Color.argb(trans, 0xEA, 0x5C, 0x05));
                        }
                    }
                }
            }
        });

        // The header goes in before setAdapter, and the first page is requested only once the
        // adapter exists, because getData clears and fills mAdapter.
        if (headview != null) {
            mListView.addHeaderView(headview);
        }

        mAdapter = new AdapterDiscoveryMine(this);

        mListView.setAdapter(mAdapter);
        getData(1, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.discovery_bg) {
            String[] menu = { "更换封面" };
            UtilDialog.MsgBox_SingleChoice(this, menu, new UtilDialog.ResultSingleChoice() {
                @Override
                public void result(int item) {
                    if (item == 0) {
                        // The token request runs alongside the chooser. If it has not delivered an
                        // OSS client by the time the upload runs, uploadOSS shows the failure
                        // toast.
                        if (oss == null) {
                            ApiPublic.GetStstoken(Activity_Discovery_Mine.this, new ICallBack() {
                                @Override
                                public void onCallBack(Object... params) {
                                    if (params != null && params.length > 0 && params[0] != null) {
                                        oss = (OSS) params[0];
                                    }

                                }
                            });
                        }

                        Intent i = new Intent(Activity_Discovery_Mine.this, Activity_Photo_Choose.class);
                        // The chooser returns its result through SoftApplication's chosen-image
                        // map rather than an activity result, so onResume picks it up.
                        i.putExtra("mostChooseNum", 1);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            });

        } else if (v.getId() == R.id.head_bg) { // 跳转到用户信息
            String userHeadurl = UserKeeper.get(this, "headpic", "");
            // With a stored picture, the crop screen opens to replace it and returns imagePath via
            // REQ_UPLOAD_HEAD. Without one, the user info screen opens instead.
            if (!TextUtils.isEmpty(userHeadurl)) { // 修改用户头像
                Intent i = new Intent(this, Activity_Photo_Crop.class);
                i.putExtra("imgUrl", ApiPublic.getUrlPhotoHead(userHeadurl));
                i.putExtra("showType", 1);
                i.putExtra("title", "我的头像");
                startActivityForResult(i, REQ_UPLOAD_HEAD);
                this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else { // 完善用户信息
                Intent i = new Intent(this, Activity_UserInfo.class);
                i.putExtra("title", "基本资料");
                i.putExtra("showType", 1);
                i.putExtra("showSave", false);
                this.startActivity(i);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else if (v.getId() == R.id.head_btn_publish) {
            UtilDialog.MsgBox_SingleChoice(this, Activity_Discovery_Publish.PublishSelect, new UtilDialog.ResultSingleChoice() {
                @Override
                public void result(int item) {
                    Intent i = new Intent(Activity_Discovery_Mine.this, Activity_Discovery_Publish.class);
                    // showType is the chosen menu index plus one, so the first option sends 1.
                    i.putExtra("showType", item + 1);
                    startActivityForResult(i, REQ_REFRESH);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Consumes the selection left by Activity_Photo_Choose. The loop keeps the value of
        // whichever entry iterates last, and the map is then reset so a later resume does not
        // upload the same picture again.
        if (SoftApplication.getInstance().getChooseImage().size() > 0) {
            String indexPicPath = "";
            for (Map.Entry<String, String> entry : SoftApplication.getInstance().getChooseImage().entrySet()) {
                indexPicPath = entry.getValue();
            }
            if (!TextUtils.isEmpty(indexPicPath)) {
                startUpload(indexPicPath);
            }
            SoftApplication.getInstance().setChooseImage(null);
        }
    }

    /**
     * Shortcut for loads that do not come from a pull-down gesture.
     */
    private void getData(int pageNum, boolean isForce) {
        getData(pageNum, isForce, false);
    }

    private void getData(final int pageNum, boolean isForce, final boolean isPullRefresh) {
        // Page numbers of 0 or below are the footer's state markers and never reach the server.
        if (pageNum > 0) {
            // While a load is running, a new request is dropped, but a pull gesture still gets its
            // spinner closed so it does not stay stuck.
            if (isGetData) {
                if (isPullRefresh) {
                    materialRefreshLayout.finishRefresh();
                }
                return;
            }

            // Page 1 empties the list both before the request and again when results arrive, so a
            // refresh never appends to stale rows.
            if (pageNum == 1) {
                mAdapter.clear();
            }

            isGetData = true;

            mListView.showProgress("加载中...", pageNum, isPullRefresh);
            // Requests ten items per page. isForce is passed through to Api_Service unchanged.
            new Api_Service(this).GetMyCirclelist(isForce, pageNum, 10, new ApiRequest() {
                @Override
                public void onResult(BeanRequest bean) {
                    // Cleared first so that every response, successful or not, allows the next
                    // load.
                    isGetData = false;
                    if (pageNum == 1) {
                        materialRefreshLayout.finishRefresh();
                    }

                    if (bean.isSuccess()) {
                        if (bean.getData() instanceof JSONArray) {
                            Type listType = new TypeToken<ArrayList<BeanCircle>>() {
                            }.getType();
                            ArrayList<BeanCircle> list = new Gson().fromJson(bean.getData().toString(), listType);
                            if (list != null && list.size() > 0) {
                                // The footer stores the next page number, for example 2 of 5
                                // stores 3. On the last page it stores -1, so onPageRefresh
                                // ignores it.
                                if (bean.getPage().getPageNumber() < bean.getPage().getPageCount()) {
                                    mListView.setFooterMsg("下一页", bean.getPage().getPageNumber() + 1);
                                } else {
                                    mListView.setFooterMsg("就这么多啦~", -1);
                                }
                                if (pageNum == 1) { // 第一页
                                    mAdapter.clear();
                                }
                                mAdapter.addData(list);
                            } else {
                                // An empty first page sets the footer to -2, which turns a footer
                                // tap into opening the publish screen.
                                if (pageNum == 1) { // 第一页
                                    mAdapter.clear();
                                    mListView.hidePrigress(null);
                                    mListView.setFooterMsg("快去发布吧~", -2);
                                } else {
                                    mListView.setFooterMsg("就这么多啦~", -1);
                                }
                            }
                        } else {
                            if (pageNum == 1) { // 第一页
                                mAdapter.clear();
                                mListView.hidePrigress(null);
                            } else {
                                mListView.setFooterMsg("就这么多啦~", -1);
                            }
                        }
                    } else {
                        // Failure leaves the current rows in place and passes the server's error
                        // text to the list's progress area.
                        mListView.hidePrigress(bean.getErrInfo());
                    }
                }
            });
        }
    }

    private void startUpload(final String picPath) {
        // The progress dialog stays up through compression, the OSS put and the server call. Each
        // failure path, and the final server response, hides it.
        showProgDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compression runs off the main thread. The copy goes to
                // SoftApplication.attachPath under a random eight-character name that keeps the
                // source extension, with 1200 by 1200 passed as the size limits.
                String filePath = UtilPicture.compressPixelPhotos(Activity_Discovery_Mine.this, "coachmain_index_" + Common.getRandom(8)
                        + Common.fileExtension(picPath), picPath, SoftApplication.attachPath, 1200, 1200);

                // The compressed path goes back to the main thread through the handler, which then
                // calls uploadOSS.
                handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_INDEXPIC, filePath));
            }
        }).start();
    }

    private void uploadOSS(final String uploadPath) {
        if (oss == null) {
            hideProgDialog();
            UtilToast.showErr(mContext, "封面更新失败");
            return;
        }

        String endName = Common.fileExtension(uploadPath);
        // The key is a folder per day plus a timestamp and six random characters, so repeated
        // uploads on the same day do not collide.
        final String objectKey = "coachAlbum/" + UtilTime.yyyyMMdd() + "/" + UtilTime.yyyyMMddHHmmss() + "_" + Common.getRandom(6)
                + endName;
        Log.v("info", "上传文件：objectKey=" + objectKey);

        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("coach-1", objectKey, uploadPath);
        OSSAsyncTask<?> task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                hideProgDialog();
                UtilToast.showErr(Activity_Discovery_Mine.this.mContext, "封面更新失败");
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The object key, not a full URL, is what the server stores as the cover;
                // ApiPublic.getUrlPhotoHead turns it into a URL when it is displayed.
                PostIndexpic(request.getObjectKey());
            }

        });
    }

    private void PostIndexpic(final String indexPicPath) {
        new Api_Common(this).PostIndexpic(indexPicPath, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();

                if (bean.isSuccess()) {
                    // The response is a full coach record. Its indexpic is stored in UserKeeper
                    // and the whole record in ACache under "cache_user", so other screens read the
                    // new cover.
                    BeanCoach user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                    if (user != null) {
                        UserKeeper.set(mContext, "indexpic", user.getIndexpic());
                        ACache.get(mContext).put("cache_user", user);

                        // Drawing happens in the handler, which also skips it if the activity is
                        // finishing.
                        handler.sendMessage(handler.obtainMessage(MSG_INDEXPIC_SUCC, user.getIndexpic()));
                    }
                } else {
                    UtilToast.showErr(mContext, "封面更新失败");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry an Intent are handled, and super is called only in
        // that case.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQ_REFRESH) {
                // The publish screen asks for a reload by returning refresh=true; page 1 is then
                // fetched again.
                boolean isRefresh = data.getBooleanExtra("refresh", false);
                if (isRefresh) {
                    getData(1, true);
                }
            } else if (requestCode == REQ_UPLOAD_HEAD) { // 修改个人图像
                String imagePath = data.getStringExtra("imagePath");
                updateHead(imagePath);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateHead(final String imagePath) {
        showProgDialog("更新中...");
        // imagePath is the file returned by the crop screen, and it is sent straight to Posthead
        // without going through OSS.
        new Api_Common(this).Posthead(imagePath, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();
                if (bean.isSuccess()) {
                    BeanCoach user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                    if (user != null) {
                        UserKeeper.set(Activity_Discovery_Mine.this, "headpic", user.getHeadpic());
                        ACache.get(Activity_Discovery_Mine.this).put("cache_user", user);

                    }

                    // Sent on any success, even when parsing gave no record. The handler then
                    // reloads whatever headpic UserKeeper holds, which may still be the old one.
                    handler.sendEmptyMessage(MSG_USER_SUCC_HEAD);
                } else {
                    UtilToast.showErr(Activity_Discovery_Mine.this, "头像更新失败");
                }
            }
        });
    }

    /**
     * Runs on the thread that created the activity. Background work posts here so that view
     * updates and the OSS upload start on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_INDEXPIC:
                    uploadOSS((String) msg.obj);
                    break;
                case MSG_USER_SUCC_HEAD: { // 头像更新成功
                    String userHeadurl = UserKeeper.get(Activity_Discovery_Mine.this, "headpic", "");
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(userHeadurl), mImgHead,
                            SoftApplication.imageOptionsHead);
                    break;
                }
                case MSG_INDEXPIC_SUCC: {
                    // The upload chain can finish after the user has left, so the header is left
                    // alone once the activity is finishing.
                    if (!isFinishing()) {
                        String indexpic = (String) msg.obj;
                        // An empty URL from the server resets the cover to the bundled default
                        // instead of loading nothing.
                        if (!TextUtils.isEmpty(indexpic)) {
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ApiPublic.getUrlPhotoHead(indexpic),
                                    mImgHeadBg, SoftApplication.imageOptions);
                        } else {
                            mImgHeadBg.setImageResource(R.drawable._beside_mytopic_default_pic);
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
}
