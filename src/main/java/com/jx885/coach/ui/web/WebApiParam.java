package com.jx885.coach.ui.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON that the app hands to the page's Jx885WebJson function:
 * {"method":"…","success":true|false,"errInfo":"…","data":{the params added}}.
 * WebBaseFragment puts the text inside a single-quoted JavaScript string, so backslashes and single
 * quotes are escaped for that string; the page then receives the JSON text unchanged.
 */
public class WebApiParam {
	private final JSONObject params = new JSONObject();

	public void addParams(String key, Object value) {
		try {
			params.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			// A NaN or infinite number is the only value JSONObject refuses; it is left out.
		}
	}

	/** 成功的结果，带上 addParams 加入的参数 */
	public String toJson(String method) {
		return toJson(method, true, "");
	}

	public String toJson(String method, boolean ok, String errInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("method", method);
			json.put("success", ok);
			json.put("errInfo", errInfo == null ? "" : errInfo);
			json.put("data", params);
		} catch (JSONException e) {
		}
		return json.toString().replace("\\", "\\\\").replace("'", "\\'");
	}
}
