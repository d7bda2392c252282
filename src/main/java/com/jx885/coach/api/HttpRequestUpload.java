/*
 * Uploads a set of files with the user JSON and session key as one multipart POST on an AsyncTask,
 * and reports upload percentage along the way. runReqPost builds a CustomMultiPartEntity whose
 * listener turns bytes written into a percentage and publishes it only when it changes.
 * onProgressUpdate forwards that number to the ApiRequestProg callback on the UI thread. When the
 * request finishes, the body is parsed with HttpRequest.readJson, which also stores any new
 * ass_token. Nothing is cached, and errcode 102 or 103 clears the user info and opens the login
 * screen.
 */
package com.jx885.coach.api;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * POST  文件上传
 */

public class HttpRequestUpload extends AsyncTask<Void, Integer, Void> {
	private final String TAG = HttpRequestUpload.class.getSimpleName();
	private Context       ctx  = null;
	private ApiRequestProg mRequest = null;


	private String  _url = null;
	private Set<File>  _files;
	private String  _userjson;

	private String result  = null;
	private String errInfo = null;

	/**
	 * The progress listener shares these with runReqPost during the send. totalSize is the
	 * divisor, and lastProg suppresses repeated values.
	 */
	private int lastProg = 0;
	private long totalSize;

	public HttpRequestUpload() {
		super();
	}

	public HttpRequestUpload(Context _ctx,
							 String url,
							 String userjson,
							 Set<File> files,
							 ApiRequestProg request) {
		ctx = _ctx;
		_url = url;
		mRequest = request;
		_userjson = userjson;
		_files = files;
		result  = "";
		errInfo = "";
	}


	/*POST请求方式*/
	private void runReqPost() {
		HttpClient    client   = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
			client   = new DefaultHttpClient(httpParams);
			HttpContext   context  = new BasicHttpContext();
			HttpPost      request  = new HttpPost(System.getProperty("coach.api", "https://api.coach-service.example") + _url);
			request.addHeader("version", ""+Common.thisVersionCode(ctx));
			request.addHeader("os", "android");
			request.addHeader("deviceId", Common.getAndroidID(ctx));
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener(){
				@Override
				public void transferred(long num) {
					// The integer cast truncates. For example, 333 of 1000 bytes gives 33.3, which
					// is published as 33.
					int curProg = (int) ((num / (float) totalSize) * 100);
					if (curProg != lastProg){
						publishProgress(curProg);
						lastProg = curProg;
					}
				}
			});

			// The session key is read at send time, so it reflects any rotation done by earlier
			// responses.
			String _ass_token = UtilPref.getSessionKey(ctx);
			multipartContent.addPart( "userjson", new StringBody( _userjson , ContentType.create("text/plain", HTTP.UTF_8) ));
			multipartContent.addPart( "ass_token", new StringBody( _ass_token , ContentType.create("text/plain", HTTP.UTF_8) ));
			for(File f : _files){
				// Every file is labelled image/jpeg, whatever its real type. Its part name is the
				// path text after the last "/".
				multipartContent.addPart( "uploadFiles", new FileBody( f , ContentType.create("image/jpeg") , f.getPath().substring(f.getPath().lastIndexOf("/") + 1)) );
			}
			// Measured after all parts are added and before execute, so the listener divides by
			// the full body size.
			totalSize = multipartContent.getContentLength();
			// Send it
			request.setEntity(multipartContent);
			HttpResponse httpResponse = client.execute(request, context);

			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}else{
				errInfo = "接口状态异常";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errInfo = "客户端协议异常";
		} catch (IOException e) {
			e.printStackTrace();
			errInfo = "请检查网络连接是否正常";
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			runReqPost();
		} catch (Exception e) {
			e.printStackTrace();
			errInfo = "接口异常";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void ints) {
		if(mRequest != null){
			if(!TextUtils.isEmpty(errInfo)){
				mRequest.onResult(new BeanRequest().setError( errInfo ));
			}else{
				// Passing false means a returned ass_token replaces the stored session key, the
				// same as an ordinary JSON request.
				BeanRequest bean = HttpRequest.readJson(ctx, result, false);
				if(!bean.isSuccess() && (bean.getErrcode() == 103 || bean.getErrcode() == 102)){
					UserKeeper.keepUserInfo(ctx, null);
					Intent i = new Intent( ctx, Activity_Login.class );
					i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					ctx.startActivity( i );
				}
				mRequest.onResult( bean );
			}
		}
	}

	@Override
	protected void onCancelled() {
		if(mRequest != null){
			mRequest.onResult(new BeanRequest().setError("已取消"));
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Log.w(TAG, "上传进度：" + progress[0] + "%");
		// Runs on the UI thread, so the callback can update views directly.
		mRequest.onProgressUpdate(progress[0]);
		super.onProgressUpdate(progress);
	}
}
