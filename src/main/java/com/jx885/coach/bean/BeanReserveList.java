/*
 * Serializable holder for one record of ID, ReserveDate, CurReserveCount, TimeArea, BeginTime,
 * EndTime, LimitUserCount, CarId and PayMoney, each read and written unchanged through plain
 * getters and setters.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanReserveList  implements Serializable{
	private static final long serialVersionUID = 4014732248007208838L;
	private int ID;
	private String ReserveDate;
	/**
	 * CurReserveCount and LimitUserCount are independent ints; the class does not keep one at or
	 * below the other.
	 */
	private int CurReserveCount;
	private int TimeArea;
	private String BeginTime;
	private String EndTime;
	private int LimitUserCount;
	private int CarId;
	/**
	 * A double here, while BeanOrder stores its PayMoney as a String and exposes it as a parsed
	 * int. Amounts moved between them need conversion and can lose fractions; for example 12.5
	 * cannot come back from BeanOrder as anything but 0.
	 */
	private double PayMoney;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getReserveDate() {
		return ReserveDate;
	}
	public void setReserveDate(String reserveDate) {
		ReserveDate = reserveDate;
	}
	public int getCurReserveCount() {
		return CurReserveCount;
	}
	public void setCurReserveCount(int curReserveCount) {
		CurReserveCount = curReserveCount;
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
	public int getCarId() {
		return CarId;
	}
	public void setCarId(int carId) {
		CarId = carId;
	}
	public double getPayMoney() {
		return PayMoney;
	}
	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}
	
}
