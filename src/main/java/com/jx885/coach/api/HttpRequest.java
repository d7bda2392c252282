/*
 * Runs one GET or POST against the base address plus a path on an AsyncTask, with an optional
 * ACache layer. If setCache was called before execute and network use was not forced,
 * doInBackground returns a cached body marked with -1. Otherwise it performs the request, storing
 * the body in result or a message in errInfo. onPostExecute runs on the UI thread and turns the
 * body into a BeanRequest. In JSON mode it uses readJson or readJsonCache, caches successful fresh
 * bodies, and sends the user to the login screen on errcode 102 or 103. HttpRequestUpload also
 * uses the static readJson.
 */
package com.jx885.coach.api;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jx885.coach.ui.Activity_Login;
import com.jx885.coach.util.ACache;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 协议
 */
public class HttpRequest extends AsyncTask<Void, Integer, Integer> {
	/**
	 * doInBackground treats any value other than METHOD_GET as POST.
	 */
	public static final int METHOD_GET  = 0;
	public static final int METHOD_POST = 1;
	@SuppressWarnings("unused")
	private final String TAG = HttpRequest.class.getSimpleName();
	private Context ctx  = null;
	private ApiRequest mRequest = null;
	private ACache mACache;

	private HttpParam _params;
	/**
	 * Stays null unless setCache is called. An empty key means there is no cache read and no cache
	 * write.
	 */
	private String _cacheKey = null;
	private int _cacheTime = -1;
	/**
	 * When false and a cache key exists, a non-empty cached copy is returned instead of calling
	 * the network.
	 */
	private boolean _isUseNetwork = false;
	private String _url = null;
	private int _method = METHOD_GET;
	/**
	 * When false, the raw body goes to the callback without being parsed.
	 */
	private boolean _isReadJson = true;
	private boolean _isNullToken = false;

	/**
	 * Written on the background thread and read in onPostExecute. A non-empty errInfo means
	 * failure, whatever result holds.
	 */
	private String result  = null;
	private String errInfo = null;

	public HttpRequest() {
		super();
	}

	/**
	 * Uses JSON mode with token reading on, the same as calling the longer constructor with true
	 * and false.
	 */
	public HttpRequest(Context _ctx, String url, HttpParam param, ApiRequest request, int method) {
		ctx = _ctx;
		_url = url;
		mACache = ACache.get(ctx);
		mRequest = request;
		_params = param;
		_method = method;
		_isReadJson = true;
		_isNullToken = false;
		result  = "";
		errInfo = "";
	}

	/**
	 * 构造器
	 * @param _ctx
	 * @param url	地址
	 * @param param 参数
	 * @param request 回调
	 * @param method 方法， 比如 HttpRequest.METHOD_POST
	 * @param isReadJson 是否读取json到JSONObcjet
	 * @param isNullToken 是否不读取返回的ass_token
	 */
	public HttpRequest(Context _ctx, String url, HttpParam param, ApiRequest request, int method, boolean isReadJson, boolean isNullToken) {
		ctx = _ctx;
		mACache = ACache.get(ctx);
		_url = url;
		mRequest = request;
		_params = param;
		_method = method;
		_isReadJson = isReadJson;
		_isNullToken = isNullToken;
		result  = "";
		errInfo = "";
	}

	/**
	 * 设置缓存
	 * @param isUseNetwork 是否使用网络
	 * @param cacheTag 缓存标签
	 * @param cacheTime 缓存时间 单位（s 秒）
	 * 注意，不使用缓存 不用调用
	 */
	public void setCache(boolean isUseNetwork, String cacheTag, int cacheTime) {
		// Must be called before execute, because doInBackground reads these fields.
		_isUseNetwork = isUseNetwork;

		if(TextUtils.isEmpty(cacheTag)){
			_cacheKey = _url;
		}else{
			_cacheKey = _url + "_" + cacheTag;
		}
		// A time of 0 or less becomes ACache.TIME_HOUR. For example, 300 keeps the entry for 300
		// seconds.
		if(cacheTime <= 0){
			this._cacheTime = ACache.TIME_HOUR;
		}else{
			this._cacheTime = cacheTime;
		}
	}

	/*GET请求方式*/
	private void runReqGet() {
		HttpClient client = null;
		try {
			// The base address comes from the system property coach.api, or a built-in default.
			// getParamsGet supplies the query part.
			String strURL = System.getProperty("coach.api", "https://api.coach-service.example") + _url + _params.getParamsGet();

			HttpGet request = new HttpGet(strURL);

			HttpParams httpParams = new BasicHttpParams();

			//设置请求参数
			httpParams.setParameter("Charset", HTTP.UTF_8);

			//设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);

			// The same version, os and deviceId headers are sent on GET, POST and upload requests.
			request.addHeader("version", ""+Common.thisVersionCode( ctx ));
			request.addHeader("os", "android");
			request.addHeader("deviceId", Common.getAndroidID(ctx));

			client = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = client.execute(request);

			// Any status other than 200 discards the body and records an error message.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}else{
				errInfo = "接口异常";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errInfo = "客户端协议异常";
		} catch (IOException e) {
			e.printStackTrace();
			errInfo = "请检查网络连接是否正常";
		} finally {
			if(client != null){
				// Each request creates its own client. Shutting down its connection manager
				// releases the connection whether the call succeeded or threw.
				client.getConnectionManager().shutdown();
			}
		}
	}

	/*POST请求方式*/
	private void runReqPost() {
		HttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);

			client   = new DefaultHttpClient(httpParams);
			HttpPost      request  = new HttpPost(System.getProperty("coach.api", "https://api.coach-service.example") + _url);

			request.addHeader("version", ""+Common.thisVersionCode( ctx ));
			request.addHeader("os", "android");
			request.addHeader("deviceId", Common.getAndroidID(ctx));

			// The form fields collected in HttpParam, including userjson and ass_token when added,
			// become the request body.
			request.setEntity(_params.getParamsPostMu());
			HttpResponse httpResponse = client.execute(request);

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
			if(client != null){
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// On a cache hit the method returns -1 and skips the network. onPostExecute then parses
		// with readJsonCache and does not write the cache again. An empty cached string counts as
		// a miss.
		if(!_isUseNetwork && !TextUtils.isEmpty(_cacheKey)){
			String cache = mACache.getAsString( _cacheKey );
			if(!TextUtils.isEmpty(cache)){
				result = cache;
				return -1;
			}
		}
		try {
			if(_method == METHOD_GET){
				runReqGet();
			}else{
				runReqPost();
			}
		} catch (Exception e) {
			e.printStackTrace();
			errInfo = "接口异常";
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer ints) {
		if(mRequest != null){
			// A transport error takes priority over everything else, and nothing is cached in that
			// case.
			if(!TextUtils.isEmpty(errInfo)){
				mRequest.onResult(new BeanRequest().setError( errInfo ));
			}else{
				if(!_isReadJson){
					// Raw mode stores only fresh network bodies, never a body that was just read
					// from the cache.
					if(ints != -1 && !TextUtils.isEmpty(_cacheKey)){
						mACache.put(_cacheKey, result, _cacheTime);
					}
					mRequest.onResult(new BeanRequest().setSucc( result ));
				}else{
					if(ints == -1){
						BeanRequest bean = readJsonCache( result );
						mRequest.onResult( bean );
					}else{
						BeanRequest bean = readJson(ctx, result, _isNullToken);
						// Only bodies that parse as success are cached, so an error response is
						// never replayed from the cache.
						if(bean.isSuccess()){
							if(!TextUtils.isEmpty(_cacheKey)){
								mACache.put(_cacheKey, result, _cacheTime);
							}
						}else if(bean.getErrcode() == 103 || bean.getErrcode() == 102){
							UserKeeper.keepUserInfo(ctx, null);
							Intent i = new Intent( ctx, Activity_Login.class );
							i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							ctx.startActivity( i );
						}
						mRequest.onResult( bean );
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		if(mRequest != null){
			// A cancelled task still produces exactly one callback, carrying a cancellation error.
			mRequest.onResult(new BeanRequest().setError("已取消"));
		}
	}

	/**
	 * Parses the server envelope {errcode, msg, ass_token, data}. A missing errcode gives a
	 * failure. Errcode 0 is success, 103 means the login has expired, and any other code uses msg
	 * as the error text. Any exception, including a missing msg, becomes "数据异常".
	 */
	public static BeanRequest readJson(Context mCtx, String result, boolean isNullToken){
		BeanRequest request;
		try {
			if(TextUtils.isEmpty( result )){
				request = new BeanRequest().setError("无响应数据");
			}else{
				JSONObject jsonObject = new JSONObject( result );
				if(jsonObject.isNull("errcode")){
					request = new BeanRequest().setError("受理失败");
				}else{
					int errcode = jsonObject.getInt("errcode");
					if(errcode == 0){
						// Rotates the session key unless isNullToken is set. An ass_token field
						// that is present but empty is treated as an expired login.
						if(!isNullToken && !jsonObject.isNull("ass_token")){
							String ass_token = jsonObject.getString("ass_token");
							if(TextUtils.isEmpty(ass_token)){
								return new BeanRequest().setError(103, "登录失效");
							}
							UtilPref.setSessionKey(mCtx, ass_token);
						}
						Object data = jsonObject.get("data");
						// data is read as a string. An empty string or the text "null" counts as
						// success with an empty payload, and any other value is parsed as a JSON
						// object.
						if(TextUtils.isEmpty( (String) data ) || TextUtils.equals("null", (String) data)){
							request = new BeanRequest().setSucc(result, "");
						}else{
							JSONObject jsonData = new JSONObject(data.toString());
							// For example, data {"page":{…},"datas":[…]} yields the datas with a
							// BeanPage. Without page, the datas alone are returned, and without
							// datas, the whole data value.
							if(!jsonData.isNull("page")){//有分页
								BeanPage page = new Gson().fromJson(jsonData.get("page").toString(), BeanPage.class);
								request = new BeanRequest().setSucc(result, jsonData.get("datas"), page);
							}else{
								if(!jsonData.isNull("datas")){
									request = new BeanRequest().setSucc(result, jsonData.get("datas"));
								}else{
									request = new BeanRequest().setSucc(result, data);
								}
							}
						}
					}else if(errcode == 103){
						return new BeanRequest().setError(103, "登录失效");
					}else{
						String message = jsonObject.getString("msg");
						request = new BeanRequest().setError(errcode, message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request = new BeanRequest().setError("数据异常");
		}
		return request;
	}

	/**
	 * Parses only data, with no errcode or token checks, because only bodies that readJson
	 * accepted were ever written to the cache.
	 */
	public BeanRequest readJsonCache(String result) {
		BeanRequest request;
		try {
			Object data = new JSONObject(result).get("data");

			JSONObject jsonData = new JSONObject(data.toString());
			if(!jsonData.isNull("page")){//有分页
				BeanPage page = new Gson().fromJson(jsonData.get("page").toString(), BeanPage.class);
				request = new BeanRequest().setSucc(result, jsonData.get("datas"), page);
			}else{
				if(!jsonData.isNull("datas")){
					request = new BeanRequest().setSucc(result, jsonData.get("datas"));
				}else{
					request = new BeanRequest().setSucc(result, data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request = new BeanRequest().setError("数据异常");
		}
		return request;
	}
}
