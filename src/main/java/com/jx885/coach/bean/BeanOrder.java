/*
 * Serializable holder for one record of String fields, with three int views computed on demand.
 * getJlstateToInt, getPidToInt and getPayMoney parse the stored String on every call and never
 * cache the result. Each swallows parse failures but returns its own fallback, -1 for jlstate and
 * 0 for the other two, so a caller must know which default marks a failure.
 */
package com.jx885.coach.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class BeanOrder implements Serializable{

	private static final long serialVersionUID = -4281961993967257835L;
	private String openid;
	private String jlstate;
	private String Pid;
	private String CreateTime;
	private String name;
	private String PayMoney;
	private String Mobile;
	private String Headimgurl;
	private String tjname;
	public BeanOrder(){}
	/**
	 * All nine parameters are Strings, so the compiler cannot catch arguments passed in the wrong
	 * order. They map to fields in the order listed.
	 */
	public BeanOrder(String openid, String jlstate, String pid,
			String createTime, String name, String payMoney, String mobile,
			String headimgurl, String tjname) {
		super();
		this.openid = openid;
		this.jlstate = jlstate;
		Pid = pid;
		CreateTime = createTime;
		this.name = name;
		PayMoney = payMoney;
		Mobile = mobile;
		Headimgurl = headimgurl;
		this.tjname = tjname;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getJlstate() {
		return jlstate;
	}
	/**
	 * Returns -1 when jlstate is null or not a plain int; for example "3" gives 3 and "x" gives
	 * -1.
	 */
	public int getJlstateToInt(){
		int x = -1;
		try {
			x = Integer.valueOf(this.jlstate);
		} catch (Exception e) {}
		return x;
	}
	public void setJlstate(String jlstate) {
		this.jlstate = jlstate;
	}
	public String getPid() {
		return Pid;
	}
	
	/**
	 * Falls back to 0 on any parse failure; for example "3000000000" exceeds int range and gives
	 * 0.
	 */
	public int getPidToInt(){
		int x = 0;
		try {
			x = Integer.valueOf(Pid);
		} catch (Exception e) {}
		return x;
	}
	
	public void setPid(String pid) {
		Pid = pid;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns an int parsed from the String given to setPayMoney, and no String form is exposed.
	 * TextUtils.isEmpty skips parsing for null or "". A decimal such as "12.50" fails
	 * Integer.valueOf and also yields 0.
	 */
	public int getPayMoney() {
		int i = 0;
		if (!TextUtils.isEmpty(PayMoney)) {
			try {
				i = Integer.valueOf(PayMoney);
			} catch (Exception e) {}
		}
		return i;
	}
	public void setPayMoney(String payMoney) {
		PayMoney = payMoney;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getHeadimgurl() {
		return Headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		Headimgurl = headimgurl;
	}
	public String getTjname() {
		return tjname;
	}
	public void setTjname(String tjname) {
		this.tjname = tjname;
	}
	
	
}
