/*
 * Shows and edits a coach's certificate number, two certificate dates (teaching and driving) and a
 * set of certificate photos. The coach is read from the ACache key "cache_user", or fetched when
 * that key is empty, and the photos come from GetjlpicByZj into mViewImageAdd. Saving runs as a
 * chain of handler messages: startPost compresses new local images on a worker thread, then
 * MSG_UPLOADPIC uploads them to OSS one at a time. After the last upload, modCoachIdentityPhoto
 * posts the object keys, and modCoachIdentityInfo posts the text fields if they changed.
 * MSG_MOD_SUCC then redraws the fields and reloads the photos. The upload queue uploadFiles, the
 * list of uploaded keys uploadSuccFiles and the URL-to-picture map picData are shared across these
 * steps, and uploads report failure while the OSS client from onActivityCreated is still null.
 */
package com.jx885.coach.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiPublic;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Common;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCoach;
import com.jx885.coach.bean.BeanCoachPic;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilToast;
import com.jx885.coach.view.ViewImageAdd;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * The fragment is the click listener for the save button and both date rows, so all three clicks
 * arrive in onClick.
 */
public class Fragment_UserInfo_Identity extends BaseFragment {

    public static final String TAG = Fragment_UserInfo_Identity.class.getSimpleName();
    /**
     * Baseline for change detection: the save button and modCoachIdentityInfo compare the
     * on-screen values against this bean, and it is replaced after each successful fetch or
     * update.
     */
    private BeanCoach user = null;
    private Api_Common apiCom;
    private ACache mACache;
    private ViewImageAdd mViewImageAdd;
    private Button btnSave;
    private TextView tv_identification;
    private EditText etZjNumber;
    private TextView tv_date1_remark;
    private TextView tv_date1_values;
    private TextView tv_date2_remark;
    private TextView tv_date2_values;

    /**
     * Assigned asynchronously by the GetStstoken callback and left null if that callback delivers
     * nothing usable.
     */
    private OSS oss;
    /**
     * Maps each displayed remote image URL to its server picture bean, so a removed image's GUID
     * can be found for deletion; entries are added on every MSG_GETPIC_SUCC.
     */
    private Map<String, BeanCoachPic> picData = new HashMap<>();
    private HashMap<String, String> uploadFiles = new HashMap<>();
    /**
     * OSS object keys of the photos uploaded in the current save, in upload order; they are sent
     * in one request after the queue empties.
     */
    private ArrayList<String> uploadSuccFiles = new ArrayList<>();

    /**
     * MSG_UPLOADPIC advances the upload loop and is sent again after each successful upload.
     */
    private final int MSG_UPLOADPIC = 10;
    private final int MSG_UPLOADPIC_SUCC = 11;
    private final int MSG_UPLOADPIC_ERROR = 12;
    private final int MSG_UPLOADPIC_PROGRESS = 18;

    private final int MSG_MOD_SUCC = 13;
    private final int MSG_MOD_ERROR = 14;
    private final int MSG_GETUSERINFO_SUCC = 15;
    private final int MSG_GETPIC_SUCC = 16;
    private final int MSG_DEL_SUCC = 17;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.initView(inflater, R.layout.user_info_item_identity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both helpers are assigned before the super call, so they are ready for any code the base
        // class runs during it.
        apiCom = new Api_Common(getActivity());
        mACache = ACache.get(getActivity());
        super.onActivityCreated(savedInstanceState);
        // false lets the API serve a cached photo list; MSG_MOD_SUCC passes true to force a fresh
        // one after a save.
        getJlPic(false);

        // Until this callback sets oss, any save that has files to upload ends with the upload
        // error alert.
        ApiPublic.GetStstoken(getActivity(), new ICallBack() {
            @Override
            public void onCallBack(Object... values) {
                if (values == null || values.length <= 0 || values[0] == null) return;
                oss = (OSS) values[0];
            }
            });
    }

    @Override
    public View initView(LayoutInflater inflater, int ResId) {
        View v = inflater.inflate(ResId, null);

        mViewImageAdd = (ViewImageAdd) v.findViewById(R.id.mViewImageAdd);
        btnSave = (Button) v.findViewById(R.id.identity_btn_save);
        tv_identification = (TextView) v.findViewById(R.id.tv_identification);
        etZjNumber = (EditText) v.findViewById(R.id.identity_zjnumber);
        tv_date1_remark = (TextView) v.findViewById(R.id.tv_date1_remark);
        tv_date1_values = (TextView) v.findViewById(R.id.tv_date1_values);
        tv_date2_remark = (TextView) v.findViewById(R.id.tv_date2_remark);
        tv_date2_values = (TextView) v.findViewById(R.id.tv_date2_values);

        v.findViewById(R.id.identity_layout_jiachedate).setOnClickListener(this);
        v.findViewById(R.id.identity_layout_jiaoxuedate).setOnClickListener(this);
        btnSave.setOnClickListener(this);


        mViewImageAdd.setContext(getActivity(), false, false);
        // The browser is opened for a result; if the image is removed there, its URL comes back as
        // "imgUrl" in onActivityResult.
        mViewImageAdd.setOnItemBrowseClick(new ViewImageAdd.OnItemBrowseClick() {
            @Override
            public void onItemClick(Intent i) {
                startActivityForResult(i, REQ_VGI_BROWSE);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        etZjNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button appears once the number differs from the stored one. Typing it back
                // to the stored value does not hide the button, because only initData hides it.
                if (user != null && !TextUtils.equals(user.getZjnumber(),s.toString())) {
                    btnSave.setVisibility(View.VISIBLE);
                }
            }
        });
        return v;
    }

    @Override
    public void initData() {
        // Set when the number or either date is empty or shorter than a full yyyy-MM-dd, then
        // saved as the "is_lack_identity" preference.
        boolean isLack = false;

        user = (BeanCoach) mACache.getAsObject("cache_user");
        // On a cache miss the fields are left untouched, and getUserInfo stores the fetched coach
        // under "cache_user" for the next call.
        if (user == null) {
            this.getUserInfo();
        } else {
            tv_identification.setText("教练证");
            if (TextUtils.isEmpty(user.getZjnumber())) {
                isLack = true;
                etZjNumber.setText("");
            } else {
                etZjNumber.setText(user.getZjnumber());
            }

            if (TextUtils.isEmpty(user.getJiaoxuedate())) {//教学证时间为空
                tv_date1_values.setText("");
                tv_date1_remark.setText("");
                isLack = true;
            }
            //如果教学证时间不为空，则格式应该为yyyy-MM-dd，不然相当于没有填写
            else if (user.getJiaoxuedate().length() >= 10) {
                // Only the first 10 characters are shown. For example, "2015-03-08 00:00:00"
                // displays as "2015-03-08", and the remark is the year count from
                // UtilTime.getBirthDayToYear plus the teaching-years suffix.
                tv_date1_values.setText(Common.doNullStr(user.getJiaoxuedate().substring(0, 10)));
                tv_date1_remark.setText(UtilTime.getBirthDayToYear(user.getJiaoxuedate().substring(0, 10)) + "年教龄");
            } else {//教学证时间格式不为yyyy-MM-dd
                tv_date1_values.setText(user.getJiaoxuedate());
                tv_date1_remark.setText("");
                isLack = true;
            }

            if (TextUtils.isEmpty(user.getJiachedate())) {//驾驶证时间为空
                tv_date2_values.setText("");
                tv_date2_remark.setText("");
                isLack = true;
            }
            //如果驾驶证时间不为空，则格式应该为yyyy-MM-dd，不然相当于没有填写
            else if (user.getJiachedate().length() >= 10) {
                // Same trimming and year-count remark as the teaching date, with the driving-years
                // suffix.
                tv_date2_values.setText(Common.doNullStr(user.getJiachedate().substring(0, 10)));
                tv_date2_remark.setText(UtilTime.getBirthDayToYear(user.getJiachedate().substring(0, 10)) + "年驾龄");
            }
            //驾驶证时间格式不为yyyy-MM-dd
            else {
                tv_date2_values.setText(user.getJiachedate());
                tv_date2_remark.setText("");
                isLack = true;
            }
            // getJlPic also sets this preference to true when the server returns no photos.
            UtilPref.setPreference(this.getActivity(), "is_lack_identity", isLack);
            // Hidden because the fields were just reset to match user.
            btnSave.setVisibility(View.GONE);
        }

    }

    /**
     * Built with the looper of the thread that constructs the fragment. Every step of the save
     * chain and every view update from the network callbacks is posted here.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOADPIC:

                    // Starts exactly one upload, for whichever entry the HashMap iterates first;
                    // the break keeps the uploads sequential. uploadPic's success callback removes
                    // that entry and sends MSG_UPLOADPIC again, so the loop stops when the map is
                    // empty.
                    if (uploadFiles != null && uploadFiles.size() > 0) {
                        Set<Map.Entry<String, String>> set = uploadFiles.entrySet();
                        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
                            Map.Entry<String, String> entry = it.next();
                            uploadPic(entry.getKey(),entry.getValue());
                            break;
                        }
                    } else {
                        // Reached only after at least one upload, because startPost skips
                        // MSG_UPLOADPIC when nothing is queued. The cached photo list is cleared
                        // so the next fetch reflects the new photos.
                        apiCom.CacheClean_GetjlpicByZj();
                        for (String s: uploadSuccFiles) {
                            Log.i("info", ">>>>>>" + s);
                        }
                        modCoachIdentityPhoto();
                    }
                    break;
                // Reached either straight from startPost when there are no new files, or after the
                // photo keys were posted successfully.
                case MSG_UPLOADPIC_SUCC:
                    modCoachIdentityInfo();
                    break;
                case MSG_UPLOADPIC_ERROR:
                    hideProgDialog();
                    UtilToast.showAlert(getActivity(), (String) msg.obj);
                    break;
                case MSG_UPLOADPIC_PROGRESS:
                    // msg.obj is the 0 to 100 percentage computed in uploadPic's progress
                    // callback.
                    getProgressDialog().setProgress((int) msg.obj);
                    getProgressDialog().setMessage("上传中..." + msg.obj + "%");
                    break;
                case MSG_MOD_SUCC:
                    hideProgDialog();
                    // The text fields are redrawn from the updated user, and the photo list is
                    // forced to reload so new uploads appear with server URLs.
                    initData();
                    getJlPic(true);
                    break;
                case MSG_MOD_ERROR:
                    hideProgDialog();
                    UtilToast.showAlert(getActivity(), (String) msg.obj);
                    break;
                case MSG_DEL_SUCC:
                    break;
                case MSG_GETUSERINFO_SUCC:

                    break;
                case MSG_GETPIC_SUCC:
                    // Paths starting "/coachpic/" get the fixed web host prefix, and "coachAlbum/"
                    // paths (the prefix uploadPic uses) get the OSS base URL; any other path is
                    // skipped. The LinkedHashSet keeps server order and drops duplicate URLs.
                    ArrayList<BeanCoachPic> pics = (ArrayList<BeanCoachPic>) msg.obj;
                    Set<String> addPhotoData = new LinkedHashSet<>();
                    for (BeanCoachPic p : pics) {
                        if (p.getPicPath().startsWith("/coachpic/")) {
                            addPhotoData.add("http://weixin.drivecoach.example" + p.getPicPath());
                            picData.put("http://weixin.drivecoach.example" + p.getPicPath(), p);
                        } else if (p.getPicPath().startsWith("coachAlbum/")) {
                            addPhotoData.add(SoftPub.ossHttp() + p.getPicPath());
                            picData.put(SoftPub.ossHttp() + p.getPicPath(), p);
                        }
                    }
                    mViewImageAdd.setImageDatas(addPhotoData);
                    break;
            }

            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Request code checked in onActivityResult for the image browser.
     */
    private final int REQ_VGI_BROWSE = 11;

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            startPost();

        } else if (v.getId() == R.id.identity_layout_jiachedate) {
            Calendar calendar = Calendar.getInstance();
            String oldDay = tv_date2_values.getText().toString();
            // Pre-fills the picker from the shown date. For "2015-03-08" this gives year 2015,
            // month index 2 (Calendar months start at 0) and day 8; without a 10-character date
            // the picker opens at today.
            if (!TextUtils.isEmpty(oldDay) && oldDay.length() >= 10) {
                calendar.set(Integer.valueOf(oldDay.substring(0, 4)), Integer.valueOf(oldDay.substring(5, 7)) - 1, Integer.valueOf(oldDay.substring(8, 10)));
            }
            DatePickerDialog dialogJiaChe = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear starts at 0, hence the +1. The picked date only changes the
                    // display; it is sent only on save, when modCoachIdentityInfo sees it differ
                    // from user.
                    String newDay = year + "-" + Common.digitToString(monthOfYear + 1, 2) + "-" + Common.digitToString(dayOfMonth, 2);
                    tv_date2_values.setText(newDay);
                    tv_date2_remark.setText(UtilTime.getBirthDayToYear(newDay) + "年驾龄");
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialogJiaChe.show();
        } else if (v.getId() == R.id.identity_layout_jiaoxuedate) {
            Calendar calendar = Calendar.getInstance();
            // Same pre-fill and picker handling as the driving date, for the teaching date.
            String oldDay = tv_date1_values.getText().toString();
            if (!TextUtils.isEmpty(oldDay) && oldDay.length() >= 10) {
                calendar.set(Integer.valueOf(oldDay.substring(0, 4)), Integer.valueOf(oldDay.substring(5, 7)) - 1, Integer.valueOf(oldDay.substring(8, 10)));
            }
            DatePickerDialog dialogJiaoXue = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String newDay = year + "-" + Common.digitToString(monthOfYear + 1, 2) + "-" + Common.digitToString(dayOfMonth, 2);
                    tv_date1_values.setText(newDay);
                    tv_date1_remark.setText(UtilTime.getBirthDayToYear(newDay) + "年教龄");
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialogJiaoXue.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //根据用户选择的图片数量初始化页面
        if (SoftApplication.getInstance().getChooseImage().size() > 0) {
            for (Map.Entry<String, String> entry : SoftApplication.getInstance()
                    .getChooseImage().entrySet()) {
                mViewImageAdd.add("file://" + entry.getValue());
            }
            SoftApplication.getInstance().setChooseImage(null);
            mViewImageAdd.refreshImages();
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    //获取用户信息
    private void getUserInfo() {
        // The result is kept only while the fragment is visible; it is then stored through
        // UserKeeper and in the cache.
        apiCom.Getuser(new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                if (bean.isSuccess() && isVisible()) {
                    user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                    if (user != null) {
                        UserKeeper.keepUserInfo(getActivity(), user);
                        mACache.put("cache_user", user);
                        handler.sendMessage(handler.obtainMessage(MSG_GETUSERINFO_SUCC, user));
                    }
                }
            }
        });
    }

    //获取证件照片
    private void getJlPic(boolean isForce) {
        apiCom.GetjlpicByZj(isForce, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                // Only a JSONArray counts as a photo list; an empty list marks the identity as
                // lacking instead of clearing the view.
                if (bean.isSuccess() && bean.getData() instanceof JSONArray) {
                    Type listType = new TypeToken<ArrayList<BeanCoachPic>>() {
                    }.getType();
                    ArrayList<BeanCoachPic> files = new Gson().fromJson(bean.getData().toString(), listType);
                    if (files != null && files.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(MSG_GETPIC_SUCC, files));
                    } else {
                        UtilPref.setPreference(getActivity(), "is_lack_identity", true);
                    }
                }
            }
        });
    }

    // 第一步：上传所有文件
    private void startPost() {

        // 上传文件总是上传之前，首先生成一个上传对列HashMap
        uploadFiles = new HashMap<String, String>();
        // Both collections are rebuilt for each save, so leftovers from a failed earlier save are
        // dropped.
        uploadSuccFiles = new ArrayList<String>();
        ArrayList<String> list = mViewImageAdd.getImageDataList();
        for (String s : list) {
            if (s.startsWith("file://")) {
                uploadFiles.put(s.substring(7), "");
            }
        }
        if (uploadFiles.size() <= 0) {// 没有文件上传，则直接进入下一步
            // Nothing to upload, so the chain goes straight to the text-field update.
            handler.sendEmptyMessage(MSG_UPLOADPIC_SUCC);

        } else {// 如果有文件上传，则进行压缩
            showProgDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each image is compressed into SoftApplication.attachPath under a name of
                    // "coach_identity_", 8 random characters and the original extension. Putting
                    // to an existing key is not a structural change, so the iteration stays valid.
                    Set<Map.Entry<String, String>> set = uploadFiles.entrySet();
                    for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        String picPath = entry.getKey();
                        String filePath = UtilPicture.compressPixelPhotos(getActivity(),
                                "coach_identity_" + Common.getRandom(8) + Common.fileExtension(picPath), picPath, SoftApplication.attachPath);
                        uploadFiles.put(picPath, filePath);
                    }
                    // The loop resumes on the handler's thread once every file has its compressed
                    // path.
                    handler.sendEmptyMessage(MSG_UPLOADPIC);
                }
            }).start();
        }
    }

    //上传图片
    private void uploadPic(final String oldPath, String uploadPath) {
        if (oss == null) {
            handler.sendMessage(handler.obtainMessage(MSG_UPLOADPIC_ERROR, "图片上传失败"));
            return;
        }
        // The extension keeps its dot, for example ".jpg". A path without a dot gets none.
        String endName = Common.fileExtension(uploadPath);
        // For example, a ".jpg" file gets a key like "coachAlbum/<date>/<timestamp>_<6 random
        // characters>.jpg". The "coachAlbum/" prefix is what MSG_GETPIC_SUCC later matches to
        // build the OSS URL.
        String objectKey = "coachAlbum/" + UtilTime.yyyyMMdd() + "/" + UtilTime.yyyyMMddHHmmss() + "_" + Common.getRandom(6) + endName;
        Log.v("info", "上传文件：objectKey=" + objectKey);
        getProgressDialog().setIndeterminate(false);
        PutObjectRequest put = new PutObjectRequest("coach-1", objectKey, uploadPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                    // Integer percentage: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                    // Updates are sent only while the progress dialog is showing.
                    handler.sendMessage(handler.obtainMessage(MSG_UPLOADPIC_PROGRESS, (int) (currentSize * 100 / totalSize)));
                }
            }
        });
        // 异步上传
        OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The key is recorded for the later photo post, and the entry is dropped from the
                // queue before the loop is advanced.
                uploadSuccFiles.add(request.getObjectKey());
                Log.d("info", "上传成功：" + request.getObjectKey());
                uploadFiles.remove(oldPath);
                handler.sendEmptyMessage(MSG_UPLOADPIC);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // A single failure ends the loop; the remaining entries are discarded when the
                // next startPost rebuilds the queue.
                handler.sendMessage(handler.obtainMessage(MSG_UPLOADPIC_ERROR, "图片上传失败"));
            }
        });
        // The put runs in the background. The callback's MSG_UPLOADPIC is only queued, so the
        // next file starts after this method returns.
    }

    //新增新的证件照信息
    private void modCoachIdentityPhoto() {
        getProgressDialog().setIndeterminate(false);
        // All keys from this save go in one request; on success the chain moves on to the text
        // fields.
        apiCom.PostjlpicByZJ(uploadSuccFiles, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_UPLOADPIC_ERROR, bean.getErrInfo()));
                } else {
                    handler.sendEmptyMessage(MSG_UPLOADPIC_SUCC);
                }
            }
        });
    }

    //更新用户证件信息
    private void modCoachIdentityInfo() {
        // If the number and both shown dates equal the stored values, no request is made. A stored
        // date longer than 10 characters never equals its trimmed display, so a save then always
        // posts the fields.
        if (user != null && TextUtils.equals(etZjNumber.getText().toString(),user.getZjnumber()) &&
                TextUtils.equals(tv_date1_values.getText().toString(),user.getJiaoxuedate()) &&
                TextUtils.equals(tv_date2_values.getText().toString(),user.getJiachedate())) {
            handler.sendMessage(handler.obtainMessage(MSG_MOD_SUCC, user));
            return;
        }
        showProgDialog();
        // The arguments are the driving date, then the teaching date, then the number.
        apiCom.Postpaperwork(tv_date2_values.getText().toString(), tv_date1_values.getText().toString(), etZjNumber.getText()
                .toString(), new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_MOD_ERROR, bean.getErrInfo()));
                } else {
                    // The server returns the updated coach, which replaces user and is stored the
                    // same way as in getUserInfo.
                    user = new Gson().fromJson(bean.getData().toString(), BeanCoach.class);
                    if (user != null) {
                        UserKeeper.keepUserInfo(getActivity(), user);
                        mACache.put("cache_user", user);
                        handler.sendMessage(handler.obtainMessage(MSG_MOD_SUCC, user));
                    }
                }
            }
        });
    }

    //删除用户证件照片
    private void deljlpic(String guid) {
        showProgDialog();
        // Deletes one remote picture by its GUID; on success the cached photo list is cleared so
        // later fetches no longer include it.
        apiCom.Deljlpic(guid, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();
                if (isVisible()) {
                    if (!bean.isSuccess()) {
                        UtilToast.showAlert(getActivity(), bean.getErrInfo());
                    } else {
                        apiCom.CacheClean_GetjlpicByZj();
                        handler.sendEmptyMessage(MSG_DEL_SUCC);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored entirely, including the super call.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_VGI_BROWSE && data != null) {
                String imgUrl = data.getExtras().getString("imgUrl");
                // A local image is only removed from the view. A remote one is also deleted on the
                // server, with its GUID looked up in picData by the same URL.
                if (imgUrl.startsWith("file://")) {
                    mViewImageAdd.remove(imgUrl);
                } else {
                    mViewImageAdd.remove(imgUrl);
                    deljlpic(picData.get(imgUrl).getGUID());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
