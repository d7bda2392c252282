package com.jx885.coach.api;

/**
 * One request's outcome as HttpRequest hands it to an ApiRequest: success or an error text with its
 * code, and the unwrapped data (a JSONArray of datas, or the data string) with its page where the
 * list is paged. The raw response the callers pass in is not kept: nothing reads it. The setters
 * return this, so a result is built in one expression.
 */
public class BeanRequest {
	private boolean succ = false;
	private int errcode = 0;
	private String errInfo = "";
	private Object data = null;
	private BeanPage page = null;

	public BeanRequest() {
	}

	public BeanRequest(boolean succ, String errInfo, String result, Object data, BeanPage page) {
		this.succ = succ;
		this.errInfo = errInfo;
		this.data = data;
		this.page = page;
	}

	public BeanRequest setError(String errInfo) {
		return setError(-1, errInfo);
	}

	public BeanRequest setError(int errcode, String errInfo) {
		this.succ = false;
		this.errcode = errcode;
		this.errInfo = errInfo;
		return this;
	}

	public BeanRequest setSucc(String result) {
		return setSucc(result, result, null);
	}

	public BeanRequest setSucc(String result, Object data) {
		return setSucc(result, data, null);
	}

	public BeanRequest setSucc(String result, Object data, BeanPage page) {
		this.succ = true;
		this.errcode = 0;
		this.errInfo = "";
		this.data = data;
		this.page = page;
		return this;
	}

	public boolean isSuccess() {
		return succ;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public Object getData() {
		return data;
	}

	public BeanPage getPage() {
		return page;
	}
}
