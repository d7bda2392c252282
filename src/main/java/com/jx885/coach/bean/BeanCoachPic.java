/*
 * Serializable holder for one picture record: int ID and CoachId plus String PicType, PicName,
 * PicPath, PicContent, PicDatetime and GUID, each with a plain getter and setter.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanCoachPic implements Serializable{

	private static final long serialVersionUID = 1676063275271124888L;
	private int ID;
	private int CoachId;
	private String PicType;
	private String PicName;
	private String PicPath;
	private String PicContent;
	private String PicDatetime;
	private String GUID;
	
	/**
	 * Leaves every field at its default: 0 for the ints, null for the Strings.
	 */
	public BeanCoachPic(){}
	
	/**
	 * Sets only PicPath. ID and CoachId stay 0 and every other String stays null, so callers that
	 * need them must call the setters afterwards.
	 */
	public BeanCoachPic(String path){
		this.PicPath = path;
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getCoachId() {
		return CoachId;
	}
	public void setCoachId(int coachId) {
		CoachId = coachId;
	}
	public String getPicType() {
		return PicType;
	}
	public void setPicType(String picType) {
		PicType = picType;
	}
	public String getPicName() {
		return PicName;
	}
	public void setPicName(String picName) {
		PicName = picName;
	}
	public String getPicPath() {
		return PicPath;
	}
	public void setPicPath(String picPath) {
		PicPath = picPath;
	}
	public String getPicContent() {
		return PicContent;
	}
	public void setPicContent(String picContent) {
		PicContent = picContent;
	}
	public String getPicDatetime() {
		return PicDatetime;
	}
	public void setPicDatetime(String picDatetime) {
		PicDatetime = picDatetime;
	}
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	
}
