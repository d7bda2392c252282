/*
 * Holds a booking time limit and its ID; only the limit has a setter.
 */
package com.jx885.coach.bean;

/**
 * 约车时间限制：maxtime 为分钟数。
 */
public class BeanOrdercarMaxtime {
	private int ID;
	private int maxtime;

	public int getID() {
		return ID;
	}
	public int getMaxtime() {
		return maxtime;
	}
	public void setMaxtime(int maxtime) {
		this.maxtime = maxtime;
	}
}
