/*
 * Serializable holder for one record of PID, guid, openid and a set of counters and strings, each
 * stored and returned unchanged by a plain getter and setter. No field is derived from another,
 * and no call order is needed. The int fields PID, uid, jlid, fxcount, tjcount and state read 0
 * when unset, and the String fields read null.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanFans implements Serializable {
	private static final long serialVersionUID = 606337309993420717L;
	private int PID;
	private String guid;
	private String CreateTime;
	private int uid;
	private String openid;
	private int jlid;
	private int fxcount;
	private int tjcount;
	private String nickname;
	private String Mobile;
	private String Headimgurl;
	/**
	 * An int here, whereas BeanCoach keeps its State as a String, so values moved between them
	 * need conversion.
	 */
	private int state;
	/**
	 * yytime and qxtime are kept as Strings; this class does no date parsing or format check on
	 * them.
	 */
	private String yytime;
	private String qxtime;
	
	public int getPID() {
		return PID;
	}

	public void setPID(int pID) {
		PID = pID;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getJlid() {
		return jlid;
	}

	public void setJlid(int jlid) {
		this.jlid = jlid;
	}

	public int getFxcount() {
		return fxcount;
	}

	public void setFxcount(int fxcount) {
		this.fxcount = fxcount;
	}

	public int getTjcount() {
		return tjcount;
	}

	public void setTjcount(int tjcount) {
		this.tjcount = tjcount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public String getYytime() {
		return yytime;
	}

	public void setYytime(String yytime) {
		this.yytime = yytime;
	}

	public String getQxtime() {
		return qxtime;
	}

	public void setQxtime(String qxtime) {
		this.qxtime = qxtime;
	}
}
