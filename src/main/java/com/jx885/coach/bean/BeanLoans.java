/*
 * Mutable holder for one record with int ID, type and coachid plus String fields, each with a
 * plain getter and setter. Unlike the other classes in this package it does not implement
 * Serializable. getStatusInt is its only method that converts a value, turning the String status
 * into an int.
 */
package com.jx885.coach.bean;

public class BeanLoans {
	private int ID;
	private int type;    //1:学员，2教练
	private int coachid;
	private String name;
	private String tel;
	private String status;  //0申请 ，1等待中，2,详细资料
	/**
	 * docmoney and zfmoney are Strings that nothing in this class parses.
	 */
	private String docmoney;
	private String doccode;
	private String zfmoney;
	private String memo;
	private String Createtime;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCreatetime() {
		return Createtime;
	}
	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCoachid() {
		return coachid;
	}
	public void setCoachid(int coachid) {
		this.coachid = coachid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Parses status with Integer.valueOf and falls back to 0 when status is null, empty,
	 * non-numeric, padded with spaces or outside int range. For example "2" gives 2, while "2 " or
	 * "abc" gives 0, so a failed parse reads the same as a stored "0".
	 */
	public int getStatusInt(){
		int s = 0;
		try {
			s = Integer.valueOf(status);
		} catch (Exception e) {}
		return s;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDocmoney() {
		return docmoney;
	}
	public void setDocmoney(String docmoney) {
		this.docmoney = docmoney;
	}
	public String getDoccode() {
		return doccode;
	}
	public void setDoccode(String doccode) {
		this.doccode = doccode;
	}
	public String getZfmoney() {
		return zfmoney;
	}
	public void setZfmoney(String zfmoney) {
		this.zfmoney = zfmoney;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
