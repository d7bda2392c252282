/*
 * Sends requests to the server endpoints under one service path and hands each response back
 * through an ApiRequest callback. Every method packs its arguments into a JSON object and sends it
 * as the single form field "userjson". The list methods also add the stored session key as
 * "ass_token" and run an HttpRequest themselves, caching first pages through setCache. The other
 * methods pass their fields to ApiPublic.startHttpPost. Cache keys are the endpoint path plus "_"
 * plus a tag, and the CacheClean methods must rebuild exactly those keys to remove an entry.
 */
package com.jx885.coach.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jx885.coach.bean.BeanPublishPic;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Api_Service{

	/**
	 * Only the path goes here: HttpRequest puts the base address in front of it. The same path
	 * starts every cache key, so changing it also changes where cached lists are stored.
	 */
	private final String URL_PREFIX 		 = 		"/jlapi/Service/";

	private Context ctx = null;

	public Api_Service(Context _ctx) {
		this.ctx = _ctx;
	}

	/**
	 * Removes one ACache entry. The key must match what HttpRequest.setCache built: the path plus
	 * "_" plus the tag, or the path alone when the tag was empty.
	 */
	public void CacheClean(String URL){
		ACache.get(ctx).remove(URL);
	}

	//报名列表
	public void GetCarloanlist(boolean isUseNetwork, int State, String text, int pageNumber, int pageSize, ApiRequest mRequest) {
		String url = URL_PREFIX + "GetCarloanlist";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("state", State);//	报名状态
			// A literal sort clause sent to the server, newest first by createtime.
			usrJson.put("orderBy", " createtime desc ");
			usrJson.put("pageNumber", pageNumber);   // 要取的页
			usrJson.put("pageSize", pageSize);  // 页大小
			usrJson.put("text", text);//关键词
		} catch (JSONException e) {
			// A put failure is only logged. The request still goes out with whatever fields were
			// added before the failure.
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());
		// The session key saved by UtilPref. HttpRequest.readJson overwrites it whenever a
		// response carries a new ass_token.
		httpParam.addParams("ass_token", UtilPref.getSessionKey(ctx));
		HttpRequest hr = new HttpRequest(ctx, url, httpParam, mRequest, HttpRequest.METHOD_POST);
		// Only the unfiltered first page is cached, tagged by State. Later pages and keyword
		// searches never set a cache key, so they always use the network and are never stored. For
		// example, State 2 gives the key "/jlapi/Service/GetCarloanlist_2". A time of 0 makes
		// HttpRequest keep the entry for ACache.TIME_HOUR.
		if(pageNumber == 1 && TextUtils.isEmpty(text)){
			hr.setCache(isUseNetwork, String.valueOf(State), 0);
		}
		hr.execute();
	}
	/**
	 * Rebuilds the key that GetCarloanlist's setCache produces for the same State. If the tag
	 * format changes there, it must change here too.
	 */
	public void CacheClean_GetCarloanlist(int State) {
		String url = URL_PREFIX + "GetCarloanlist";
		url += "_" + State;
		CacheClean(url);
	}

	//提交意向报名
	public void PostCarloan(int ID, String NAME, String tel, String memo, ApiRequest mRequest) {
		String url = URL_PREFIX + "PostCarloan";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("ID", ID);
			usrJson.put("name", NAME);//	姓名
			usrJson.put("tel", tel);//	电话
			usrJson.put("memo", memo);//	备注
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());
		httpParam.addParams("ass_token", UtilPref.getSessionKey(ctx));
		// Sent straight away, with no cache key, so the result is never stored.
		new HttpRequest(ctx, url, httpParam, mRequest, HttpRequest.METHOD_POST).execute();
	}

	//发布图文圈子
	public void PostCircle(String Type, String Content, String Province, String City, String County, String address, String map_jd, String map_wd, ArrayList<BeanPublishPic> PicList, ApiRequest mRequest) {
		String url = URL_PREFIX + "PostCircle";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("Type", Type);
			usrJson.put("Content", Content);
			usrJson.put("Province", Province);
			usrJson.put("City", City);
			usrJson.put("County", County);
			usrJson.put("address", address);
			usrJson.put("map_jd", map_jd);
			usrJson.put("map_wd", map_wd);
			// Gson turns the list into a string, so the server receives PicList as a JSON string
			// nested inside userjson, not as an array.
			usrJson.put("PicList", new Gson().toJson(PicList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());
		// Unlike the list methods, no ass_token is added here. The request goes through
		// ApiPublic.startHttpPost instead of a local HttpRequest.
		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}

	//圈子列表
	public void GetCirclelist(boolean isUseNetwork, String type, String Province, String City, int pageNumber, int pageSize, ApiRequest mRequest) {
		String url = URL_PREFIX + "GetCirclelist";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("Type", type);
			usrJson.put("Province", Province);
			usrJson.put("City", City);
			usrJson.put("pageNumber", pageNumber);   // 要取的页
			usrJson.put("pageSize", pageSize);  // 页大小
			usrJson.put("orderBy", " Createtime desc ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());
		httpParam.addParams("ass_token", UtilPref.getSessionKey(ctx));
		
		
		HttpRequest hr = new HttpRequest(ctx, url, httpParam, mRequest, HttpRequest.METHOD_POST);
		// The tag joins Type, Province and City, so each filter combination keeps its own
		// first-page entry.
		if(pageNumber == 1){
			// String concatenation turns a null Province or City into the text "null" inside the
			// tag.
			hr.setCache(isUseNetwork, type + "_" + Province + "_" + City, 0);
		}
		hr.execute();
		
		
		
	}

	//我发布的图文圈子
	public void GetMyCirclelist(boolean isUseNetwork,  int pageNumber, int pageSize, ApiRequest mRequest) {
		String url = URL_PREFIX + "GetMyCirclelist";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("pageNumber", pageNumber);   // 要取的页
			usrJson.put("pageSize", pageSize);  // 页大小
			usrJson.put("orderBy", " Createtime desc ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());
		httpParam.addParams("ass_token", UtilPref.getSessionKey(ctx));
		HttpRequest hr = new HttpRequest(ctx, url, httpParam, mRequest, HttpRequest.METHOD_POST);
		if(pageNumber == 1){
			// An empty tag makes setCache use the path alone as the key.
			// CacheClean("/jlapi/Service/GetMyCirclelist") therefore removes this entry.
			hr.setCache(isUseNetwork, "", 0);
		}
		hr.execute();
	}

	//删除图文圈子
	public void DelCircle(String CircleID, ApiRequest mRequest) {
		String url = URL_PREFIX + "DelCircle";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("ID", CircleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());

		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}

	//圈子点赞
	public void DzCircle(String CircleID, ApiRequest mRequest) {
		String url = URL_PREFIX + "DzCircle";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("ID", CircleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());

		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}

	//圈子评论
	public void HfCircle(String ID, String fbid, String fbuser, String TEXT, ApiRequest mRequest) {
		String url = URL_PREFIX + "HfCircle";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("ID", ID);
			usrJson.put("Fbid", fbid);		//	发布者
			usrJson.put("Fbname", fbuser);	//	发布者名称
			// The reply author's id, name and head picture come from the locally stored profile.
			// Name and picture default to empty strings.
			usrJson.put("Hfid", UserKeeper.getUserId(ctx));
			usrJson.put("Hfname", UserKeeper.get(ctx, "name", ""));
			usrJson.put("Hfhead", UserKeeper.get(ctx, "headpic", ""));
			usrJson.put("Hftext", TEXT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());

		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}

	//获取圈子所有评论
	public void GetHfCircle(String CircleID, ApiRequest mRequest) {
		String url = URL_PREFIX + "GetHfCircle";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("ID", CircleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());
		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}

	//删除圈子评论
	public void DelHfCircle(String HfCircleID, ApiRequest mRequest) {
		String url = URL_PREFIX + "DelHfCircle";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			usrJson.put("ID", HfCircleID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());

		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}

	//获取STS token
	public void GetStstoken(ApiRequest mRequest) {
		String url = URL_PREFIX + "GetStstoken";

		HttpParam httpParam = new HttpParam();

		JSONObject usrJson = new JSONObject();
		try {
			// The only field sent for the token request is the platform name.
			usrJson.put("os", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpParam.addParams("userjson", usrJson.toString());

		ApiPublic.startHttpPost(ctx, url, httpParam, mRequest);
	}
}
