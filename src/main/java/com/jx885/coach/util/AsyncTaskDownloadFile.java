/*
 * Downloads one file from downloadUrl with an HTTP GET on a background thread into
 * localFilePath/originalname. Start, percentage progress and outcome are reported on the channel
 * notifyFlag picks: a progress notification (1), Messages to the Handler given to setHandlerNotify
 * (2), or, for errors, a Toast otherwise. setLocalFilePath and setHandlerNotify must be called
 * before execute, because onPreExecute and doInBackground read those fields. A file already at the
 * target path skips the download and counts as success. On success, overType 2 starts an activity
 * with the intent OpenFiles builds; otherwise the finished notification or message carries the
 * file.
 */
package com.jx885.coach.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 异步方式下载文件
 * 两种类型回调,一种是notification,一种是handler
 */
public class AsyncTaskDownloadFile extends AsyncTask<String, Integer, String> {

    /** 开始下载 **/
    public static final int MSG_START = 10;
    /** 下载过程中 **/
    public static final int MSG_PROG = 11;
    /** 下载结束(完成) **/
    public static final int MSG_OVER_SUCC = 12;
    /** 下载结束(错误) **/
    public static final int MSG_OVER_ERROR = 13;
    
    /**
     * Needed as an Activity because onPostExecute starts the open-file activity and shows the
     * error Toast from it.
     */
    private Activity ctx = null;
    private UtilNotification mNotify = null;
    /**
     * File name inside localFilePath; it is also the notification title.
     */
    private String originalname = "";
    private String downloadUrl = "";
    private String localFilePath = "";
    
    /**
     * Percentage last published; progress is sent only when the new percentage is higher, so at
     * most about 100 updates reach the UI.
     */
    private int currentPourcent = 0;
    private int lastPourcent = 0;
    /**
     * Set once in the constructor and reused so that removeNotify clears the same notification
     * when overType is 2.
     */
    private int notifyID = 0;
    /** 通知标志 0=不通知，1=Notification,2=回调 **/
    private int notifyFlag;
    /** 下载后类型 1=消息通知下载完，2=自动打开 **/
    private int overType;
    
    private Handler handlerNotify;
    
    
    /**
     * filesize only feeds the notification text. mNotify is created only when notifyFlag is 1 and
     * stays null otherwise, so every mNotify call sits behind a notifyFlag==1 check.
     */
    public AsyncTaskDownloadFile(Activity ac,String originalname,String downloadUrl,int filesize,int notifyFlag,int overType) {
        this.ctx = ac;
        this.originalname = originalname;
        this.downloadUrl = downloadUrl;
        this.notifyFlag = notifyFlag;
        this.overType = overType;
        this.notifyID = Integer.valueOf(Common.getRandom(3)) + UtilNotification.NFID_DOWN;
        
        String notifyMsg = "下载中";
        // A filesize of 0 or less leaves the bare text 下载中 with no size suffix.
        if (filesize>0) {
            notifyMsg+="(总大小："+Common.convertSize(filesize)+")";
        }
        if (notifyFlag==1) {
            mNotify = new UtilNotification(ac,originalname,notifyMsg,notifyID,null,null,null);
            mNotify.setProgressStart(); // 开始视觉
        }
    }

    /**
     * With notifyFlag 2 and no handler set, every message is skipped, and errors fall through to
     * the Toast instead.
     */
    public void setHandlerNotify(Handler handlerNotify) {
        this.handlerNotify = handlerNotify;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. An empty path falls back to the public
        // Downloads directory, which mkdir creates one level deep if it is missing.
        if (TextUtils.isEmpty(localFilePath)) {
            File downPathFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downPathFile.exists()) downPathFile.mkdir();
            
            this.localFilePath = downPathFile.getPath(); // 默认位置
        }
    }

    @Override
    protected String doInBackground(String ...params) {
        
        // The execute params are ignored. An existing file returns "", the same value as success,
        // so onPostExecute opens or reports the cached file without downloading it.
        File filesCache = new File(localFilePath, originalname);
        if(filesCache.exists()){
            // 之前已经下载过一样的文件了
            return "";
        }else{
            // Sent from the background thread; the Handler delivers it on its own looper.
            if (notifyFlag==2 && handlerNotify!=null) handlerNotify.sendEmptyMessage(MSG_START);
            
            return downloadFilesGetFile();
        }
    }
    
    @Override
    protected void onPostExecute(String errInfo) {
        
        // Empty errInfo covers both a fresh download and a cached file. If the file is missing or
        // is a directory, nothing is reported at all.
        if (TextUtils.isEmpty(errInfo)) {
            File filesCache = new File(localFilePath, originalname);
            if(filesCache.exists() && filesCache.isFile()){
                // overType 2 clears the notification or sends MSG_OVER_SUCC with the path as obj,
                // then opens the file right away.
                if (overType==2) {
                    // 直接打开
                    if (notifyFlag==1) {
                        mNotify.removeNotify(notifyID);
                    }else if (notifyFlag==2 && handlerNotify!=null) {
                        Message msg = handlerNotify.obtainMessage(MSG_OVER_SUCC, filesCache.getPath());
                        handlerNotify.sendMessage(msg);
                    }
                    
                    ctx.startActivity(new OpenFiles().open(ctx, filesCache));
                }else{
                    // Any other overType leaves the opening to the user: the notification switches
                    // to its finished state with the open intent attached.
                    if (notifyFlag==1) {
                        // 下载完毕
                        mNotify.setProgressOver("下载完毕",new OpenFiles().open(ctx, filesCache));
                    }else if (notifyFlag==2 && handlerNotify!=null) {
                        Message msg = handlerNotify.obtainMessage(MSG_OVER_SUCC, filesCache.getPath());
                        handlerNotify.sendMessage(msg);
                    }
                }
            }
        }else{
            // The Toast branch covers notifyFlag 0, and also flag 2 with no handler set.
            if (notifyFlag==1 && mNotify != null) {
                mNotify.setProgressOver("下载出错了："+errInfo,null,null);
            }else if (notifyFlag==2 && handlerNotify!=null) {
                handlerNotify.sendEmptyMessage(MSG_OVER_ERROR);
            }else{
                Toast.makeText(ctx, "下载出错了："+errInfo, Toast.LENGTH_SHORT).show();
            }
            
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        
        // values[0] is a percentage. Handler messages carry 100 as arg1 (the maximum) and the
        // percentage as arg2.
        if (notifyFlag==1) {
            mNotify.setProgress(100, values[0]);
        }else if (notifyFlag==2 && handlerNotify!=null) {
            Message msg = handlerNotify.obtainMessage(MSG_PROG,100,values[0]);
            handlerNotify.sendMessage(msg);
        }
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    
    /**
     * 下载文件（返回文件）
     * @return
     */
    private String downloadFilesGetFile(){
        // An empty string means success. Any non-empty text becomes the user-facing error and also
        // triggers deleting the partial file at the end.
        String errInfo = "";
        HttpClient httpclient = null;

        try {
            // 8000 ms applies only to establishing the connection; no read timeout is set here.
            int timeoutConnection = 8000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            httpclient = new DefaultHttpClient(httpParameters);
            
            HttpGet httpget = new HttpGet(downloadUrl);
            HttpResponse response = httpclient.execute(httpget);
    
            int statusCode = response.getStatusLine().getStatusCode();
            Log.i("getStatusCode()", "------->" + statusCode);
            // Only 200 and 201 are accepted; any other status ends as 接口出错了.
            if (statusCode >= 200 && statusCode<=201) {
                HttpEntity entity = response.getEntity();
                // 打算通过此参数来实现进度条更新
                int fileSize = (int) entity.getContentLength();
                InputStream is = entity.getContent();
                // With a null content stream errInfo stays empty and no file is written, so
                // onPostExecute finds no file and reports nothing.
                if (is != null) {
                    FileOutputStream fos = null;
                    try {
                    File filesCache = new File(localFilePath, originalname);
                    fos = new FileOutputStream(filesCache);
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        // 判断是否取消了
                        if (isCancelled()) {
                            errInfo = "已取消";
                            break;
                        }
                        // 记录增量
                        if (fileSize>0) {
                            count += ch;
                            // Example: fileSize 2048000 and count 1024000 give 0.5*100 = 50.
                            currentPourcent=(int)((count / (float)fileSize)*100);
                            
                            // 只有进度加1之后，才通知到界面去进行变化
                            if(currentPourcent>lastPourcent){
                                publishProgress(currentPourcent);// 将下载百分比发给前台显示
                                lastPourcent=currentPourcent;
                                Log.i("wocaonima","-----"+count+"---"+currentPourcent+"%");
                            }
                        }
                        
                    }
                    fos.flush();
                    } finally {
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                    }
                }
            }else{
                errInfo = "接口出错了";
            }
        } catch (ClientProtocolException e) {
            errInfo = "客户端协议异常";
        } catch (IOException e) {
            errInfo = "无法连接服务端";
        } catch (Exception e) {
            errInfo = "网络异常";
        } finally {
            // Releases the connection on every path, including failures.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        // Removes a partial or cancelled file so the existence check in doInBackground does not
        // later mistake it for a finished download.
        if (!TextUtils.isEmpty(errInfo)) new File(localFilePath, originalname).delete();
        return errInfo;
    }
}
