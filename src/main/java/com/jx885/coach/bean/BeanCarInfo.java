/*
 * A Serializable car record for a coach. It holds identifiers, name, memo, subjects, plate and
 * chassis strings, and an integer IsSupportOrder flag. It has only the implicit no-argument
 * constructor, so every value arrives through setters.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanCarInfo implements Serializable {
	/**
	 * The explicit UID keeps serialized cars readable across compatible class changes.
	 */
	private static final long serialVersionUID = -2306807958324343420L;
	private int ID;	
	private String Createtime;	
	private int CoachId;	
	private String Name;	
	private String Memo;	
	private String Subjects;
	private String Numberplate;
	private String NumberChassis;
	/**
	 * Stored as an int, not a boolean; the meaning of each value is left to callers.
	 */
	private int IsSupportOrder;

	public String getNumberplate() {
		return Numberplate;
	}
	public void setNumberplate(String numberplate) {
		Numberplate = numberplate;
	}
	public String getNumberChassis() {
		return NumberChassis;
	}
	public void setNumberChassis(String numberChassis) {
		NumberChassis = numberChassis;
	}
	public int getIsSupportOrder() {
		return IsSupportOrder;
	}
	public void setIsSupportOrder(int isSupportOrder) {
		IsSupportOrder = isSupportOrder;
	}
	public int getID() {
		return ID;
	}
	public void setID(int ID) {
		this.ID = ID;
	}
	public String getCreatetime() {
		return Createtime;
	}
	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}
	public int getCoachId() {
		return CoachId;
	}
	public void setCoachId(int coachId) {
		CoachId = coachId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String memo) {
		Memo = memo;
	}
	public String getSubjects() {
		return Subjects;
	}
	public void setSubjects(String subjects) {
		Subjects = subjects;
	}
}
