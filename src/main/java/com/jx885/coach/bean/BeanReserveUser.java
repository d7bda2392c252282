/*
 * Holds one student's booking in a time slot: name, phone, avatar, begin and end time, status and
 * payment. It is Serializable with a fixed serialVersionUID, so its serialized form keeps the same
 * version across builds.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

/**
 * 一个时段里预约练车的学员。构造 (BeginTime, EndTime) 得到一个空位，ID 为 -1。
 */
public class BeanReserveUser implements Serializable {
	private static final long serialVersionUID = 1613327267311696030L;
	private int ID;
	private String Name;
	private String Phone;
	private String Avatar;
	private String BeginTime;
	private String EndTime;
	private int Status;
	private double PayMoney;

	/**
	 * Only the times are set, and ID becomes -1. Name, phone and avatar stay null, and Status and
	 * PayMoney stay 0.
	 */
	public BeanReserveUser(String beginTime, String endTime) {
		ID = -1;
		BeginTime = beginTime;
		EndTime = endTime;
	}

	public int getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getPhone() {
		return Phone;
	}
	public String getAvatar() {
		return Avatar;
	}
	public String getBeginTime() {
		return BeginTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public int getStatus() {
		return Status;
	}
	public double getPayMoney() {
		return PayMoney;
	}
}
