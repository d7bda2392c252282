/*
 * Sends network calls and builds image URLs. Each start method checks connectivity through Common,
 * then hands the URL, parameters and callback to an HttpRequest, or to an HttpRequestUpload for
 * files, and executes it. When offline it reports a -1 error straight to the callback instead. The
 * token variants first add the stored session key as the ass_token parameter. GetStstoken supplies
 * an OSS client built from temporary credentials, reusing values cached in preferences and
 * fetching new ones through Api_Service once they are too old.
 */
package com.jx885.coach.api;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.ICallBack;
import com.jx885.coach.util.SoftPub;
import com.jx885.coach.util.UtilPref;

import java.io.File;
import java.util.Set;

import org.json.JSONObject;

public class ApiPublic {
	public static final String SERVER="http://portal.drivecoach.example";
	public static final String URL_WEIXIN="http://weixin.qq.com/r/vkjUzNrET4cwrZ6v9x2s";	
	
	public static final String URL_COACH_MAIN="http://portal.drivecoach.example/App/NewApp/Peilian/Coachindex.aspx";
	public static final String URL_COACH_MAIN_WEB="http://portal.drivecoach.example/App/NewApp/app_coach_index.aspx";
	public static final String URL_COACH_MAIN_WEIXIN="http://portal.drivecoach.example/App/NewApp/coachindex.aspx";
	public static final String URL_COACH_QCODE="http://portal.drivecoach.example/App/NewApp/Innercoach.aspx?wxid=7F8C8D3C-5AA5-48C8-A26A-3B2207AF2AF3&jlpid=";
	public static final String URL_COACH_MAIN_SHARE="http://portal.drivecoach.example/App/NewApp/Peilian/Coachindex.aspx?from=singlemessage&isappinstalled=0&jlpid=";
	
	
	public static final String URL_INFORMATION="http://portal.drivecoach.example/App/NewApp/News";
	public static final String URL_SHARE="http://dwz.cn/20g17M";
	public static final String URL_LOGO="http://www.drivecoach.example/Content/images/ic_launcher_logo.png";
	public static final String URL_PHOTO="http://portal.drivecoach.example";

	/**
	 * Picks the host by path: a path starting with coachAlbum/ is appended to SoftPub.ossHttp(),
	 * and any other path gets URL_PHOTO plus /jlpic/, so a.jpg becomes URL_PHOTO/jlpic/a.jpg. A
	 * null url throws NullPointerException.
	 */
	public static String getUrlPhotoHead(String url){
		if(url.startsWith("coachAlbum/")){
			return SoftPub.ossHttp()+url;
		}else{
			return URL_PHOTO+"/jlpic/"+url;
		}
	}
	
	
	/**
	 * Every start method uses the same guard. The request runs when the network is up, or when
	 * there is no callback at all. Only a non-null callback on a dead network gets the -1 error,
	 * so the else branch never calls onResult on null.
	 */
	public static void  startHttpGetNoToken(Context ctx,String url,HttpParam hp,ApiRequest request){
		if (Common.CheckNetwork(ctx) || request == null) {
			HttpRequest httpRequest=new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_GET);
			httpRequest.execute();
		} else {
			BeanRequest beanError=new BeanRequest().setError(-1,"请检查网络");
			request.onResult(beanError);
		}		
	}
	public static void  startHttpPostNoToken(Context ctx,String url,HttpParam hp,ApiRequest request){
		if (Common.CheckNetwork(ctx) || request == null) {
			HttpRequest httpRequest=new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_POST);
			httpRequest.execute();
		} else {
			BeanRequest beanError=new BeanRequest().setError(-1,"请检查网络");
			request.onResult(beanError);
		}	
	}
	/**
	 * Writes the session key into the caller's HttpParam before sending, so hp must not be null
	 * here.
	 */
	public static void  startHttpGet(Context ctx,String url,HttpParam hp,ApiRequest request){
		if (Common.CheckNetwork(ctx) || request == null) {
			hp.addParams("ass_token", UtilPref.getSessionKey(ctx));
			HttpRequest httpRequest=new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_GET);
			httpRequest.execute();
		} else {
			BeanRequest beanError=new BeanRequest().setError(-1,"请检查网络");
			request.onResult(beanError);
		}		
	}
	
	public static void  startHttpPost(Context ctx,String url,HttpParam hp,ApiRequest request){
		if (Common.CheckNetwork(ctx) || request == null) {
			hp.addParams("ass_token", UtilPref.getSessionKey(ctx));
			HttpRequest httpRequest=new HttpRequest(ctx, url, hp, request, HttpRequest.METHOD_POST);
			httpRequest.execute();
		} else {
			BeanRequest beanError=new BeanRequest().setError(-1,"请检查网络");
			request.onResult(beanError);
		}		
	}
	
	/**
	 * Sends the JSON string and the file set through HttpRequestUpload, whose callback also
	 * receives progress percentages; no session token is added.
	 */
	public static void  startHttpPostFile(Context ctx,String url,String jsn,Set<File> files,ApiRequestProg request){
		if (Common.CheckNetwork(ctx) || request == null) {
			HttpRequestUpload httpRequest=new HttpRequestUpload(ctx, url, jsn,files, request);
			httpRequest.execute();
		} else {
			BeanRequest beanError=new BeanRequest().setError(-1,"请检查网络");
			request.onResult(beanError);
		}		
	}
	
	/**
	 * On a cache hit the callback runs synchronously before return. Otherwise it fires later from
	 * the Api_Service result. The endpoint is the coach.oss system property if set, otherwise the
	 * built-in regional endpoint.
	 */
	public static  void  GetStstoken(final Context ctx,final ICallBack callback){
		
      // A missing timestamp defaults to 0, so the elapsed time is the whole epoch time, far above
      // 2,700,000 ms, and the first call always fetches.
      long AccessTime=UtilPref.getPreference(ctx, "OSS_ACCESS_TIME", (long)0);
		
		// cached STS credentials are reused for 45 minutes
		if(System.currentTimeMillis()-AccessTime<45*60*1000){
			  String AccessKeyId=UtilPref.getPreference(ctx, "AccessKeyId", "");
			  String AccessKeySecret=UtilPref.getPreference(ctx, "AccessKeySecret", "");
			  String SecurityToken=UtilPref.getPreference(ctx, "SecurityToken", "");
			  OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
			  OSSClient	ossClient = new OSSClient(ctx, System.getProperty("coach.oss", "https://oss-cn-shanghai.aliyuncs.com"), credentialProvider);
			  callback.onCallBack(ossClient);
			  return;
		}
		  // A result that is not a success triggers no callback. On success, if the data is not
		  // JSON or lacks any of the three keys, getString throws before anything is saved, and
		  // the callback gets null.
		  new Api_Service(ctx).GetStstoken(new ApiRequest() {					
		 		@Override  public  void onResult(BeanRequest bean){
		 			if(bean.isSuccess()){
		 		     try {
		 		    	JSONObject jso=new JSONObject(bean.getData().toString());
		 		    	String AccessKeyId=jso.getString("AccessKeyId");
		 		    	String AccessKeySecret=jso.getString("AccessKeySecret");
		 		    	String SecurityToken=jso.getString("SecurityToken");
		 		    	UtilPref.setPreference(ctx, "AccessKeyId", AccessKeyId);
		 		    	UtilPref.setPreference(ctx, "AccessKeySecret", AccessKeySecret);
		 		    	UtilPref.setPreference(ctx, "SecurityToken", SecurityToken);
		 		    	// The timestamp is stored after all three credential values, so the
		 		    	// 45-minute reuse window opens only once a full set is saved.
		 		    	UtilPref.setPreference(ctx, "OSS_ACCESS_TIME", System.currentTimeMillis());
		 		    	OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
		 			    OSSClient ossClient = new OSSClient(ctx, System.getProperty("coach.oss", "https://oss-cn-shanghai.aliyuncs.com"), credentialProvider);
		 			    callback.onCallBack(ossClient);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onCallBack(null);
					}}
		 	 	}
		 	});	
		
		
		
	}
	

}
