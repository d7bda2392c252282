package com.jx885.coach.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
import com.jx885.coach.bean.BeanCoachPic;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UtilPicture;
import com.jx885.coach.util.UtilPref;
import com.jx885.coach.util.UtilTime;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.RoundedImageView;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Choose;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class Fragment_UserInfo_Album extends BaseFragment {
    public static final String TAG = Fragment_UserInfo_Album.class.getSimpleName();
    private Api_Common apiCom;
    /**
     * Upper bound on real pictures. The placeholder is appended only while the list is below it,
     * and the chooser is offered the number of slots still free.
     */
    public static int MAX_NUM_PIC = 12;
    /**
     * While below the cap, the last element is the placeholder whose path is "add"; code that
     * inserts entries relies on that position.
     */
    private ArrayList<BeanCoachPic> picData = null;
    private MyAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private OSS oss;
    private HashMap<String, String> uploadFiles = new HashMap<String, String>();
    /**
     * Object keys of the puts that succeeded in the current run; send() reports them to the
     * server.
     */
    private ArrayList<String> uploadSuccFiles = new ArrayList<String>();

    private final int MSG_GETPIC_SUCC = 11;
    private final int MSG_GETPIC_ERROR = 12;
    private final int MSG_DEL_SUCC = 13;
    private final int MSG_UPLOADPIC = 14;
    private final int MSG_UPLOADPIC_ERR = 15;
    private final int MSG_UPLOAD_SEND_SUCC = 16;
    private final int MSG_UPLOAD_SEND_ERR = 17;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. Background, network and storage callbacks post here so that picData and the views
     * change on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETPIC_SUCC:
                    hideProgDialog();
                    // The fetched list replaced picData without a placeholder, so one is added
                    // back unless the cap is reached. For example, 11 fetched pictures become 12
                    // entries with the placeholder, while 12 fetched pictures get none.
                    if (picData.size() < MAX_NUM_PIC) {
                        picData.add(new BeanCoachPic("add"));
                    }
                    // The data is updated either way; only the redraw is skipped while the
                    // fragment is not visible.
                    if (isVisible()) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_GETPIC_ERROR:
                    hideProgDialog();
                    UtilToast.showAlert(getActivity(), (String) msg.obj);
                    break;
                case MSG_DEL_SUCC:
                    break;
                case MSG_UPLOADPIC:
                    mAdapter.notifyDataSetChanged();
                    // Each message starts at most one put, for the first entry the map's iterator
                    // returns. Its success callback removes that entry and posts this message
                    // again, so the puts run one after another until the map is empty. A failure
                    // posts MSG_UPLOADPIC_ERR instead and the chain stops there.
                    if (uploadFiles != null && uploadFiles.size() > 0) {
                        Iterator<Map.Entry<String, String>> it = uploadFiles.entrySet().iterator();
                        if (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            uploadPic(entry.getKey(), entry.getValue());
                        }
                    } else {
                        // Once every pending file is stored, the cached album response is dropped
                        // before the new keys are reported.
                        apiCom.CacheClean_GetjlpicByXc();
                        for (String up : uploadSuccFiles) {
                            Log.i("info", ">>>>>>" + up);
                        }
                        //上传文件后通知服务器
                        send();
                    }
                    break;
                case MSG_UPLOADPIC_ERR:
                    UtilToast.showAlert(getActivity(), "图片上传失败");
                    break;
                case MSG_UPLOAD_SEND_SUCC:
                    if (isVisible()) {
                        getJlPic(true);
                    }
                    break;
                case MSG_UPLOAD_SEND_ERR:
                    UtilToast.showAlert(getActivity(), (String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, R.layout.user_info_item_album);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // apiCom has to exist before getJlPic runs. picData starts with only the placeholder, so
        // the grid shows the add cell while the fetch is in flight.
        apiCom = new Api_Common(getActivity());
        picData = new ArrayList<BeanCoachPic>();
        picData.add(new BeanCoachPic("add"));
        // The album fetch and the storage token request run independently. oss stays null until
        // the token callback delivers a client, and uploadPic reports an error if it is reached
        // before then.
        getJlPic(false);
        //获取授权码
        ApiPublic.GetStstoken(getActivity(), new ICallBack() {

            @Override
            public void onCallBack(Object... arg) {
                // Only a non-null first argument sets the client; otherwise oss keeps its previous
                // value.
                if (arg != null && arg.length > 0 && arg[0] != null)
                    oss = (OSS) arg[0];
            }
        });
    }

    @Override
    public View initView(LayoutInflater inflater, int ResId) {
        View v = inflater.inflate(ResId, null);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.mListView);
        // Each list item is one row of three cells, or the footer row; see MyAdapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MyAdapter(getActivity(), new OnMyItemClickListener() {

            @Override
            public void onItemClick(BeanCoachPic item, int position) {
                // Turns each picData path into something the browser can load. Local files are
                // kept as they are, "/coachpic/" paths get the web host prepended and
                // "coachAlbum/" keys get SoftPub.ossHttp() prepended. The "add" placeholder
                // matches none of these and is dropped. Because it sits last, the earlier indices
                // still match picData, as long as every earlier entry has one of the three
                // prefixes.
                ArrayList<String> imageData = new ArrayList<String>();
                //防止点击增加图片
                for (int i = 0; i < picData.size(); i++) {
                    String path = picData.get(i).getPicPath();
                    if (path.startsWith("file://")) {
                        imageData.add(path);
                    } else if (path.startsWith("/coachpic/")) {
                        imageData.add("http://web.coachhost.example" + path);
                    } else if (path.startsWith("coachAlbum/")) {
                        imageData.add(SoftPub.ossHttp() + path);
                    }


                }
                Intent i = new Intent(getActivity(), Activity_Photo_Browse.class);
                // The browse result comes back to onActivityResult with the position and URL of a
                // picture to remove.
                i.putExtra("showType", 1);
                i.putExtra("imagePosition", position);
                i.putExtra("imageUrls", imageData);
                startActivityForResult(i, REQ_VGI_BROWSE);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (SoftApplication.getInstance().getChooseImage().size() > 0) {
            ArrayList<BeanCoachPic> list = new ArrayList<BeanCoachPic>();
            for (Map.Entry<String, String> entry : SoftApplication.getInstance().getChooseImage().entrySet()) {
                list.add(new BeanCoachPic("file://" + entry.getValue()));
            }
            SoftApplication.getInstance().setChooseImage(null);

            if (picData == null || picData.size() == 0) {
                picData.addAll(0, list);
                if (picData.size() < MAX_NUM_PIC) {
                    picData.add(new BeanCoachPic("add"));
                }
            } else {
                // Inserts before the last element, which is the placeholder. For example, [a, b,
                // add] plus [x, y] becomes [a, b, x, y, add]. The chooser limit keeps the real
                // count within MAX_NUM_PIC.
                picData.addAll(picData.size() - 1, list);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the album, passing isForce through to the API. Data that is not a JSON array, or an
     * empty list, posts MSG_GETPIC_ERROR and leaves picData unchanged. An empty list also stores 0
     * as the album count preference. A non-empty list replaces picData and stores its size in that
     * preference.
     */
    private void getJlPic(boolean isForce) {
        showProgDialog();
        apiCom.GetjlpicByXc(isForce, new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                if (!bean.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(MSG_GETPIC_ERROR, bean.getErrInfo()));
                } else {
                    if (!(bean.getData() instanceof JSONArray)) {
                        handler.sendMessage(handler.obtainMessage(MSG_GETPIC_ERROR, "数据异常"));
                    } else {
                        Type listType = new TypeToken<ArrayList<BeanCoachPic>>() {
                        }.getType();
                        ArrayList<BeanCoachPic> list = new Gson().fromJson(bean.getData().toString(), listType);
                        if (list != null && list.size() > 0) {
                            // picData is replaced on the callback's thread before the message is
                            // posted; the handler then re-appends the placeholder.
                            picData = list;
                            handler.sendEmptyMessage(MSG_GETPIC_SUCC);
                            UtilPref.setPreference(getActivity(), "is_lack_album_count", list.size());
                        } else {
                            UtilPref.setPreference(getActivity(), "is_lack_album_count", 0);
                            handler.sendMessage(handler.obtainMessage(MSG_GETPIC_ERROR, "没有照片，请上传"));
                        }
                    }
                }
            }
        });
    }

    //选择图片，进入上传过程
    private void startUpload() {
        // Fresh collections for each run, so keys from an earlier run are not sent again.
        uploadFiles = new HashMap<String, String>();
        uploadSuccFiles = new ArrayList<String>();
        for (int c = picData.size() - 1; c >= 0; c--) {
            if (picData.get(c).getPicPath().startsWith("file://")) {
                uploadFiles.put(picData.get(c).getPicPath().substring(7), "");
            }
        }
        // Only pictures that are still local get uploaded; an album holding only server pictures
        // just shows a notice.
        if (uploadFiles.size() <= 0) {
            UtilToast.showConfirm(getActivity(), "没有照片可上传");
        } else {
            mAdapter.notifyDataSetChanged(); //刷新进度
            UtilToast.showAlert(getActivity(), "正在上传...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Replacing values for existing keys does not change the map's structure, so
                    // the loop can write into uploadFiles while iterating it. Once the values are
                    // non-empty, the adapter shows a progress bar for those cells. The first
                    // MSG_UPLOADPIC is posted only after every file is compressed.
                    for (Map.Entry<String, String> entry : uploadFiles.entrySet()) {
                        String picPath = entry.getKey();
                        // Keeps the source extension, dot included, so "a.jpg" yields
                        // "coach_album_" plus 8 random characters plus ".jpg". A name without a
                        // dot gets no extension.
                        String toPath = "coach_album_" + Common.getRandom(8) + Common.fileExtension(picPath);
                        String filePath = UtilPicture.compressPixelPhotos(getActivity(), toPath, picPath, SoftApplication.attachPath);
                        uploadFiles.put(picPath, filePath);
                    }

                    handler.sendEmptyMessage(MSG_UPLOADPIC);
                }
            }).start();
        }
    }

    //上传文件
    private void uploadPic(final String oldPath, String uploadPath) {
        // Without a client, the error is posted and no further puts start in this run.
        if (oss == null) {
            handler.sendEmptyMessage(MSG_UPLOADPIC_ERR);
            return;
        }
        String endName = Common.fileExtension(uploadPath);
        // The extension comes from the compressed file's path. For "x.jpg" the key becomes
        // "coachAlbum/" plus the date, "/", the timestamp, "_", 6 random characters and ".jpg".
        // The "coachAlbum/" prefix is what the adapter and the browser list recognise as a stored
        // object.
        String objectKey = "coachAlbum/" + UtilTime.yyyyMMdd() + "/" + UtilTime.yyyyMMddHHmmss() + "_" + Common.getRandom(6) + endName;
        Log.v("info", "上传文件：objectKey=" + objectKey);

        // The arguments are the bucket name, the object key and the local file to send.
        PutObjectRequest put = new PutObjectRequest("coach-1", objectKey, uploadPath);
        // Progress is only logged; the cells keep showing a progress bar until their entry leaves
        // uploadFiles.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The entry is removed by the original local path, because uploadFiles is
                        // keyed by source path rather than by the compressed file. Posting
                        // MSG_UPLOADPIC moves the next step back onto the handler's thread.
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
                        handler.sendEmptyMessage(MSG_UPLOADPIC_ERR);
                    }
                });
        // The callbacks above continue the chain; the calling thread does not wait for the put.
    }

    /**
     * The caller has already removed the picture from picData, so a failure here only shows a
     * message. On success the cached album is dropped and the stored album count is lowered by
     * one, but never below 0. If the fragment is no longer visible when the result arrives, none
     * of this happens.
     */
    private void deljlpic(String guid) {
        showProgDialog();
        apiCom.Deljlpic(guid, new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                hideProgDialog();
                if (!isVisible())
                    return;
                if (!bean.isSuccess()) {
                    UtilToast.showAlert(getActivity(), bean.getErrInfo());
                } else {
                    apiCom.CacheClean_GetjlpicByXc();
                    //更新相册照片数量
                    int count = UtilPref.getPreference(getActivity(), "is_lack_album_count", 0);
                    if (count > 0)
                        UtilPref.setPreference(getActivity(), "is_lack_album_count", --count);
                    // MSG_DEL_SUCC takes no action in the handler; the list was already updated by
                    // the caller.
                    handler.sendEmptyMessage(MSG_DEL_SUCC);
                }
            }
        });
    }

    private void send() {
        // Reports every key collected in this run. On success the handler reloads the album, and
        // on failure it shows the server's message.
        apiCom.PostjlpicByXC(uploadSuccFiles, new ApiRequest() {

            @Override
            public void onResult(BeanRequest bean) {
                if (bean.isSuccess()) {
                    handler.sendEmptyMessage(MSG_UPLOAD_SEND_SUCC);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_SEND_ERR, bean.getErrInfo()));
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super is called only for those.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_VGI_BROWSE && data != null) {
                // The position is the page shown in the browser, the same index in picData.
                int imagePosition = data.getExtras().getInt("imagePosition");
                String imgUrl = data.getExtras().getString("imgUrl");
                BeanCoachPic bean = picData.get(imagePosition);
                // A URL starting with "http" is treated as a server picture and is also deleted on
                // the server by its GUID. Local picks are only dropped from the list.
                if (imgUrl.startsWith("http")) {
                    picData.remove(imagePosition);
                    deljlpic(bean.getGUID());
                } else {
                    picData.remove(imagePosition);
                }
                mAdapter.notifyDataSetChanged();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final int REQ_VGI_BROWSE = 11;

    /**
     * Row p shows picData indices 3p, 3p+1 and 3p+2. The last row is always the footer with the
     * upload button.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public final int VIEW_TYPE_REPLY = 1;
        public final int VIEW_TYPE_FOOTER = 2;
        private LayoutInflater inflater;
        private OnMyItemClickListener listener;

        public MyAdapter(Context ctx, OnMyItemClickListener listener) {
            inflater = LayoutInflater.from(ctx);
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == VIEW_TYPE_REPLY) {
                holder = new ViewHolder(inflater.inflate(R.layout.listview_album, parent, false), viewType);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                holder = new ViewHolder(inflater.inflate(R.layout.listview_album_footer, parent, false), viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_REPLY:
                    showImage(holder.mImageView1, holder.mProg1, holder.mTag1, position * 3);
                    showImage(holder.mImageView2, holder.mProg2, holder.mTag2, position * 3 + 1);
                    showImage(holder.mImageView3, holder.mProg3, holder.mTag3, position * 3 + 2);
                    break;
                case VIEW_TYPE_FOOTER:
                    holder.btnUpload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpload();
                        }
                    });
                    break;
            }
        }

        private void showImage(RoundedImageView image, ProgressBar prog, ImageView tag, final int index) {
            // Cells past the end of picData become INVISIBLE rather than GONE, so a partial row
            // keeps its three-column layout.
            if (index >= picData.size()) {
                image.setVisibility(View.INVISIBLE);
                prog.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                final BeanCoachPic bean = picData.get(index);
                if (bean.getPicPath().startsWith("file://")) {
                    ImageLoader.getInstance().displayImage(bean.getPicPath(), image, SoftApplication.imageOptions);
                    //显示发送状态
                    if (uploadFiles != null && uploadFiles.size() > 0) {
                        String path = bean.getPicPath().substring(7);
                        if (uploadFiles.containsKey(path)) {
                            String newPath = uploadFiles.get(path);
                            if (TextUtils.isEmpty(newPath)) {
                                prog.setVisibility(View.GONE);
                                tag.setVisibility(View.VISIBLE);
                            } else {
                                prog.setVisibility(View.VISIBLE);
                                tag.setVisibility(View.GONE);
                            }
                        } else {
                            prog.setVisibility(View.GONE);
                            tag.setVisibility(View.GONE);
                        }
                    } else {
                        prog.setVisibility(View.GONE);
                        tag.setVisibility(View.VISIBLE);
                    }
                } else if (TextUtils.equals(bean.getPicPath(), "add")) {
                    image.setImageResource(R.drawable.img_add_nor);
                    prog.setVisibility(View.GONE);
                    tag.setVisibility(View.GONE);
                } else if (bean.getPicPath().startsWith("/coachpic/")) {
                    ImageLoader.getInstance().displayImage("http://web.coachhost.example" + bean.getPicPath(), image, SoftApplication.imageOptions);
                    prog.setVisibility(View.GONE);
                    tag.setVisibility(View.GONE);
                } else if (bean.getPicPath().startsWith("coachAlbum/")) {
                    ImageLoader.getInstance().displayImage(SoftPub.ossHttp() + bean.getPicPath(), image, SoftApplication.imageOptions);
                    prog.setVisibility(View.GONE);
                    tag.setVisibility(View.GONE);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals(bean.getPicPath(), "add")) {
                            Intent i = new Intent(getActivity(), Activity_Photo_Choose.class);
                            // Offers the number of free slots, with the placeholder counted as
                            // free. For example, 4 pictures plus the placeholder give a size of 5,
                            // and 12 - 5 + 1 = 8.
                            i.putExtra("mostChooseNum", MAX_NUM_PIC - picData.size() + 1);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        } else if (listener != null) {
                            // index is the position in picData, which the browser uses as its
                            // starting page.
                            listener.onItemClick(bean, index);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            int row = 0;
            // At the cap this gives 12 / 3 + 1 = 5 rows: four picture rows plus the footer. Below
            // it, 5 entries give ceil(5 / 3) + 1 = 3 rows. An empty list gives only the footer.
            if (picData.size() >= MAX_NUM_PIC) {
                row = MAX_NUM_PIC / 3 + 1;
            } else {
                row = (int) Math.ceil(picData.size() / 3d) + 1;
            }
            return row;
        }

        @Override
        public int getItemViewType(int position) {
            int type = VIEW_TYPE_REPLY;
            // Only the last position is the footer; every other row shows pictures.
            if (position == getItemCount() - 1) {
                type = VIEW_TYPE_FOOTER;
            }
            return type;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private RoundedImageView mImageView1, mImageView2, mImageView3;
            private ImageView mTag1, mTag2, mTag3;
            private ProgressBar mProg1, mProg2, mProg3;
            private Button btnUpload;

            /**
             * Only the views of the holder's own type are looked up; the other fields stay null.
             */
            public ViewHolder(View v, int viewType) {
                super(v);
                if (viewType == VIEW_TYPE_REPLY) {
                    mImageView1 = (RoundedImageView) v.findViewById(R.id.album_photo1);
                    mImageView2 = (RoundedImageView) v.findViewById(R.id.album_photo2);
                    mImageView3 = (RoundedImageView) v.findViewById(R.id.album_photo3);
                    mTag1 = (ImageView) v.findViewById(R.id.album_photo_tag1);
                    mTag2 = (ImageView) v.findViewById(R.id.album_photo_tag2);
                    mTag3 = (ImageView) v.findViewById(R.id.album_photo_tag3);
                    mProg1 = (ProgressBar) v.findViewById(R.id.album_photo_upload1);
                    mProg2 = (ProgressBar) v.findViewById(R.id.album_photo_upload2);
                    mProg3 = (ProgressBar) v.findViewById(R.id.album_photo_upload3);
                } else if (viewType == VIEW_TYPE_FOOTER) {
                    btnUpload = (Button) v.findViewById(R.id.album_btn_save);
                }
            }

        }
    }

    /**
     * Lets the adapter hand a tapped picture and its picData index back to the fragment.
     */
    public interface OnMyItemClickListener {
        void onItemClick(BeanCoachPic item, int position);
    }
}
