/*
 * Serializable holder for one record of ID, Createtime, Pid, CoachId, TimeArea, BeginTime,
 * EndTime, LimitUserCount, PayMoney and Status. It has plain getters and setters, plus a
 * constructor that fills five of those fields at once.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanTimeList implements Serializable{
	private static final long serialVersionUID = -2470875425521252912L;
	private int ID;
	private String Createtime;
	private int Pid;
	private int CoachId;
	private int TimeArea;
	private String BeginTime;
	private String EndTime;
	private int LimitUserCount;
	private double PayMoney;
	/**
	 * An int that reads 0 when neither constructor nor setter sets it.
	 */
	private int Status;
	
	public BeanTimeList(){}
	
	/**
	 * Fills TimeArea, BeginTime, EndTime, LimitUserCount and PayMoney. ID, Pid, CoachId and Status
	 * stay 0 and Createtime stays null until set. The parameters share the fields' names, so this.
	 * is needed on every assignment; without it the fields would keep their defaults.
	 */
	public BeanTimeList(int TimeArea,String BeginTime,String EndTime,
			int LimitUserCount,double PayMoney){
		this.TimeArea = TimeArea;
		this.BeginTime = BeginTime;
		this.EndTime = EndTime;
		this.LimitUserCount = LimitUserCount;
		this.PayMoney = PayMoney;
	}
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
	public int getPid() {
		return Pid;
	}
	public void setPid(int pid) {
		Pid = pid;
	}
	public int getCoachId() {
		return CoachId;
	}
	public void setCoachId(int coachId) {
		CoachId = coachId;
	}
	public int getTimeArea() {
		return TimeArea;
	}
	public void setTimeArea(int timeArea) {
		TimeArea = timeArea;
	}
	public String getBeginTime() {
		return BeginTime;
	}
	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public int getLimitUserCount() {
		return LimitUserCount;
	}
	public void setLimitUserCount(int limitUserCount) {
		LimitUserCount = limitUserCount;
	}
	public double getPayMoney() {
		return PayMoney;
	}
	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
}
