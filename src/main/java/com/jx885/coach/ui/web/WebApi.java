/*
 * Static helpers that each build a JSON command string through WebApiParam and name the command
 * after the method; the flag variant adds a "flag" parameter, and the two navigation variants pass
 * false together with the given error text.
 */
package com.jx885.coach.ui.web;

public class WebApi {
	
	public WebApi(){
		super();
	}
	
	/**
	 * 
	 * @Title: WebViewGoBackFlag 
	 * @Description: 回到APP Fragment主页
	 */
	public static String WebViewGoBackFlag(int flag){
		WebApiParam param = new WebApiParam();
		param.addParams("flag", flag);
		return param.toJson("WebViewGoBackFlag");
	}

	/**
	 * 
	 * @Title: WebViewGoBackForward 
	 * @Description: 网页返回上一页
	 */
	public static String WebViewGoBackForward(String errInfo){
		WebApiParam param = new WebApiParam();
		return param.toJson("WebViewGoBackForward" , false , errInfo);
	}
	
	/**
	 * 
	 * @Title: WebViewGoForward 
	 * @Description: 网页前进上一页
	 */
	public static String WebViewGoForward(String errInfo){
		WebApiParam param = new WebApiParam();
		return param.toJson("WebViewGoForward" , false, errInfo);
	}
}
