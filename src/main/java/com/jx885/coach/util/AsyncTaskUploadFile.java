/*
 * Sends a set of local files as one multipart POST on a background thread, then hands either the
 * response body or an error text to an UploadRequest callback on the UI thread. Each path becomes
 * a part named uploadFiles, typed image/jpeg and named after its last slash. doInBackground writes
 * uploadResult and onPostExecute reads it; an empty errInfo means success.
 */
package com.jx885.coach.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 异步上传的功能
 */
public class AsyncTaskUploadFile extends AsyncTask<String, Integer, String> {

    /**
     * Optional; when it is null the outcome is dropped silently.
     */
    private UploadRequest mCallBack;
    /**
     * Replaced by the caller's set in the constructor; that set's iteration order decides the
     * order of the parts.
     */
    private Set<String> uploadFiles = new LinkedHashSet<String>();
    private String uploadResult = "";
    
    /**
     * isSuccess true passes the response body; false passes the error text.
     */
    public interface UploadRequest {
        public void onResult(boolean isSuccess, String result);
    }
    
    public AsyncTaskUploadFile(Set<String> mUploadFiles, UploadRequest requestBack) {
        this.uploadFiles = mUploadFiles;
        this.mCallBack = requestBack;
        this.uploadResult = "";
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * The execute params are ignored; all input comes from the constructor.
     */
    @Override
    protected String doInBackground(String ...params) {
        return uploadFiles();
    }
    
    @Override
    protected void onPostExecute(String errInfo) {
        if (mCallBack != null) {
            // Null or empty errInfo counts as success, and uploadResult holds the body read for a
            // 200 or 201 response.
            if (errInfo == null || errInfo.equals("")) {
                mCallBack.onResult(true, uploadResult);
            } else {
                Log.e("info", "失败--->errInfo:" + errInfo);
                mCallBack.onResult(false, errInfo);
            }
        }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * 文件上传
     */
    private String uploadFiles(){
        String errInfo = "";
        HttpClient httpclient = null;
        
        try {
            int timeoutConnection = 8000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost("http://upload.drivecoach.example/test");
            MultipartEntityBuilder params = MultipartEntityBuilder.create();
            
            for (String filePath : uploadFiles) {
                // The part name is the text after the last '/', e.g. /sdcard/a.jpg gives a.jpg.
                // With no slash, lastIndexOf returns -1 and +1 makes 0, so the whole path is used.
                // Every part is declared image/jpeg whatever the file holds.
                params.addBinaryBody("uploadFiles", new File(filePath), ContentType.create("image/jpeg"), filePath.substring(filePath.lastIndexOf("/")+1));
            }
            // 把文件加入到上传的队列中
            httpPost.setEntity(params.build());
            
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.i("getStatusCode()", "------->" + statusCode);
            // Any status other than 200 or 201 becomes 请检查网络连接 and leaves uploadResult empty.
            if (statusCode == 200 || statusCode == 201) {
                HttpEntity entity = response.getEntity();
                // The body is decoded as UTF-8, and this text is what the callback receives on
                // success.
                uploadResult = EntityUtils.toString(entity, "UTF-8");
                Log.v("info", "uploadResult--->" + uploadResult);
            }else{
                errInfo = "请检查网络连接";
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            errInfo = "客户端协议异常";
        } catch (IOException e) {
            e.printStackTrace();
            errInfo = "请检查网络连接是否正常";
        } catch (Exception e) {
            e.printStackTrace();
            errInfo = "网络异常";
        } finally {
            // Releases the connection whether the request succeeded or threw.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return errInfo;

    }

}
