/*
 * Serializable holder for one ReserveDate String with three pairs of int counts, All and Cur, for
 * Morning, Aftermoon and Evening, each with a plain getter and setter.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanReserveDate implements Serializable{
	private static final long serialVersionUID = -7193790332759641250L;
	/**
	 * Stays a String; it is not parsed or validated here.
	 */
	private String ReserveDate;
	/**
	 * Setters accept any int, including negatives, and nothing checks a Cur count against its All
	 * count. Unset counts read 0.
	 */
	private int MorningAllCount;
	private int MorningCurCount;
	private int AftermoonAllCount;
	private int AftermoonCurCount;
	private int EveningAllCount;
	private int EveningCurCount;
	
	public String getReserveDate() {
		return ReserveDate;
	}
	public void setReserveDate(String reserveDate) {
		ReserveDate = reserveDate;
	}
	public int getMorningAllCount() {
		return MorningAllCount;
	}
	public void setMorningAllCount(int morningAllCount) {
		MorningAllCount = morningAllCount;
	}
	public int getMorningCurCount() {
		return MorningCurCount;
	}
	public void setMorningCurCount(int morningCurCount) {
		MorningCurCount = morningCurCount;
	}
	public int getAftermoonAllCount() {
		return AftermoonAllCount;
	}
	public void setAftermoonAllCount(int aftermoonAllCount) {
		AftermoonAllCount = aftermoonAllCount;
	}
	public int getAftermoonCurCount() {
		return AftermoonCurCount;
	}
	public void setAftermoonCurCount(int aftermoonCurCount) {
		AftermoonCurCount = aftermoonCurCount;
	}
	public int getEveningAllCount() {
		return EveningAllCount;
	}
	public void setEveningAllCount(int eveningAllCount) {
		EveningAllCount = eveningAllCount;
	}
	public int getEveningCurCount() {
		return EveningCurCount;
	}
	public void setEveningCurCount(int eveningCurCount) {
		EveningCurCount = eveningCurCount;
	}
}
