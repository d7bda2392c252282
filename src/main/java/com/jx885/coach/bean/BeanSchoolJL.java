/*
 * Serializable holder pairing an int Schoolid with a String Message through plain getters and
 * setters; an unset Schoolid reads 0.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanSchoolJL implements Serializable {
	private static final long serialVersionUID = -9048640261896486839L;
	private int Schoolid;
	private String Message;
	
	public int getSchoolid() {
		return Schoolid;
	}
	
	public void setSchoolid(int schoolid) {
		Schoolid = schoolid;
	}
	
	public String getMessage() {
		return Message;
	}
	
	public void setMessage(String message) {
		Message = message;
	}
}
