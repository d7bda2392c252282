/*
 * Serializable holder for one record with an int ID and String fields Title, CatalogId, Keywords,
 * Notes, Writer, UrlPath, Moditime, Source, Vouch, Hot, BigImgs, SmallImgs, tags, ydcount and
 * fxcount, each with a plain getter and setter. Every value except ID is a String, so nothing is
 * parsed or checked when it is set or read.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanInformation implements Serializable {
	private static final long serialVersionUID = 3459977797777837047L;
	private int ID;
	private String Title;
	/**
	 * A String although ID is an int, so comparing it with an int id needs parsing by the caller.
	 */
	private String CatalogId;
	private String Keywords;
	private String Notes;
	private String Writer;
	private String UrlPath;
	private String Moditime;
	private String Source;
	/**
	 * Vouch and Hot are stored as raw Strings with no conversion to any other type.
	 */
	private String Vouch;
	private String Hot;
	private String BigImgs;
	private String SmallImgs;
	private String tags;
	/**
	 * ydcount and fxcount are Strings here but ints in BeanCoach. Here an unset value reads null
	 * rather than 0, so callers parsing it must handle null.
	 */
	private String ydcount;
	private String fxcount;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getCatalogId() {
		return CatalogId;
	}
	public void setCatalogId(String catalogId) {
		CatalogId = catalogId;
	}
	public String getKeywords() {
		return Keywords;
	}
	public void setKeywords(String keywords) {
		Keywords = keywords;
	}
	public String getNotes() {
		return Notes;
	}
	public void setNotes(String notes) {
		Notes = notes;
	}
	public String getWriter() {
		return Writer;
	}
	public void setWriter(String writer) {
		Writer = writer;
	}
	public String getUrlPath() {
		return UrlPath;
	}
	public void setUrlPath(String urlPath) {
		UrlPath = urlPath;
	}
	public String getModitime() {
		return Moditime;
	}
	public void setModitime(String moditime) {
		Moditime = moditime;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getVouch() {
		return Vouch;
	}
	public void setVouch(String vouch) {
		Vouch = vouch;
	}
	public String getHot() {
		return Hot;
	}
	public void setHot(String hot) {
		Hot = hot;
	}
	public String getBigImgs() {
		return BigImgs;
	}
	public void setBigImgs(String bigImgs) {
		BigImgs = bigImgs;
	}
	public String getSmallImgs() {
		return SmallImgs;
	}
	public void setSmallImgs(String smallImgs) {
		SmallImgs = smallImgs;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getYdcount() {
		return ydcount;
	}
	public void setYdcount(String ydcount) {
		this.ydcount = ydcount;
	}
	public String getFxcount() {
		return fxcount;
	}
	public void setFxcount(String fxcount) {
		this.fxcount = fxcount;
	}
	
}
