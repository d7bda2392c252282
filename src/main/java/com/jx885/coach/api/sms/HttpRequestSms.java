package com.jx885.coach.api.sms;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Posts one SMS submission to a gateway and turns the reply into a BeanRequest for an ApiRequest
 * callback. The seven-argument constructor sets the form fields and resets result and errInfo to
 * empty. execute() then runs doInBackground off the UI thread, which stores either the response
 * body in result or a message in errInfo. onPostExecute reads those fields on the UI thread and
 * calls the callback once. If the task is cancelled, onCancelled reports "已取消" instead.
 */
public class HttpRequestSms extends AsyncTask<Void, Integer, Void> {
	private final String TAG = HttpRequestSms.class.getSimpleName();
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	/**
	 * Each instance reads the gateway URL from the "coach.sms" system property, falling back to
	 * the fixed default.
	 */
	private final String url = System.getProperty("coach.sms", "http://203.0.113.10:9008/HttpQuickProcess/submitMessageAll");
	private final String OperID = "YOUR_OPER_ID";
	private final String OperPass = "YOUR_OPER_PASS";
	/**
	 * SendTime through Content are posted verbatim as same-named form fields.
	 */
	private String SendTime = "";
	private String ValidTime = "";
	private String AppendID = "";
	private String DesMobile;
	private String Content;

	private Context ctx = null;
	private ApiRequest mCallBack = null;
	/**
	 * result and errInfo carry the background outcome to onPostExecute; an empty errInfo selects
	 * the success branch.
	 */
	private String result = null;
	private String errInfo = null;

	public HttpRequestSms(Context ctx, String SendTime, String ValidTime, String AppendID, String DesMobile, String Content, ApiRequest request) {
		this.ctx = ctx;
		this.mCallBack = request;

		this.SendTime = SendTime;
		this.ValidTime = ValidTime;
		this.AppendID = AppendID;
		this.DesMobile = DesMobile;
		this.Content = Content;
		this.result = "";
		this.errInfo = "";
	}

	/**
	 * This constructor leaves the callback null, so onPostExecute and onCancelled then deliver
	 * nothing.
	 */
	public HttpRequestSms() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// With no network the task stops before building a client; the error goes out through
		// onPostExecute.
		if (!Common.CheckNetwork(ctx)) {
			errInfo = "请检查网络";
			return null;
		}
		HttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Only the connection timeout, 8000 ms, is set here.
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
			httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			formParams.add(new BasicNameValuePair("OperID", OperID));
			formParams.add(new BasicNameValuePair("OperPass", OperPass));
			formParams.add(new BasicNameValuePair("SendTime", SendTime));
			formParams.add(new BasicNameValuePair("ValidTime", ValidTime));
			formParams.add(new BasicNameValuePair("AppendID", AppendID));
			formParams.add(new BasicNameValuePair("DesMobile", DesMobile));
			formParams.add(new BasicNameValuePair("Content", Content));

			// The form body is URL-encoded with GBK, so Chinese Content is sent as percent-encoded
			// GBK bytes.
			httpPost.setEntity(new UrlEncodedFormEntity(formParams, "GBK"));
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				// UTF-8 is used only when the response entity declares no charset of its own.
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.v(TAG, "result------->" + statusCode);
			} else {
				// On a non-200 status, result stays the empty string set by the constructor.
				errInfo = "接口状态异常";
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errInfo = "客户端协议异常";
		} catch (IOException e) {
			e.printStackTrace();
			errInfo = "请检查网络连接是否正常";
		} finally {
			// In finally, so the connection manager is shut down after success and after either
			// exception.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mCallBack != null && (errInfo == null || errInfo.equals(""))) {
			this.result = this.result.trim();
			// Only the text before the first comma counts. A body of "03,..." gives "03" and a
			// success result. An empty body splits to a single "" and falls to "获取短信失败".
			String state = this.result.split("\\,")[0];
			BeanRequest br = new BeanRequest();
			// Only "00", "01" and "03" map to success; every other listed code, and any unknown
			// one, becomes an error.
			if (TextUtils.equals(state, "00")) {// 成功时
				br.setSucc("批量短信提交成功");
			} else if (TextUtils.equals(state, "01")) {
				br.setSucc("个性化短信提交成功");
			} else if (TextUtils.equals(state, "02")) {
				br.setError("IP限制");
			} else if (TextUtils.equals(state, "03")) {
				br.setSucc("单条短信提交成功");
			} else if (TextUtils.equals(state, "04")) {
				br.setError("用户名错误");
			} else if (TextUtils.equals(state, "05")) {
				br.setError("密码错误");
			} else if (TextUtils.equals(state, "06")) {
				br.setError("个性化短信格式错误");
			} else if (TextUtils.equals(state, "07")) {
				br.setError("发送时间有误");
			} else if (TextUtils.equals(state, "08")) {
				br.setError("内容为空");
			} else if (TextUtils.equals(state, "09")) {
				br.setError("手机号码为空");
			} else if (TextUtils.equals(state, "10")) {
				br.setError("扩展号格式错误");
			} else if (TextUtils.equals(state, "11")) {
				br.setError("余额不足");
			} else if (TextUtils.equals(state, "-1")) {
				br.setError("服务器内部错误");
			} else {
				br.setError("获取短信失败");
			}
			mCallBack.onResult(br);
		} else if (mCallBack != null) {
			// Network, status and exception failures pass their errInfo text as the error message.
			mCallBack.onResult(new BeanRequest().setError(errInfo));
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled AsyncTask calls this instead of onPostExecute, so the callback still fires
		// once.
		if (mCallBack != null) mCallBack.onResult(new BeanRequest().setError("已取消"));
	}
}
