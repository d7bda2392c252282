/*
 * Holds one booked practice session: date, begin and end time, the limit on students, the fee and
 * the status. All fields are exposed through getters only.
 */
package com.jx885.coach.bean;

/**
 * 学员的一次约车：日期、时段、人数上限、费用和状态。
 */
public class BeanYYTime {
	private String ReserveDate;
	private String BeginTime;
	private String EndTime;
	private int LimitUserCount;
	private double PayMoney;
	private int Status;

	public String getReserveDate() {
		return ReserveDate;
	}
	public String getBeginTime() {
		return BeginTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public int getLimitUserCount() {
		return LimitUserCount;
	}
	public double getPayMoney() {
		return PayMoney;
	}
	public int getStatus() {
		return Status;
	}
}
