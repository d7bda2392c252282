/*
 * A reply record kept entirely as strings, with two helpers that parse ids to int and fall back to
 * -1 on null or bad input.
 */
package com.jx885.coach.bean;

/**
 * 教练圈回复BEAN
 */
public class BeanCircleReply {
	private String ID;
	private String CreateTime;
	private String Cid;
	private String Fbid;
	private String Fbname;
	private String Hfid;
	private String Hfname;
	private String Hfheadpic;
	private String Hftext;

	public String getID() {
		return ID;
	}
	/**
	 * Any parse failure, null included, yields -1.
	 */
	public int getIDtoInt() {
		int num = -1;
		try {
			num = Integer.valueOf(ID);
		} catch (Exception e) {
		}
		return num;
	}
	public void setID(String iD) {
		ID = iD;
	}

	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getCid() {
		return Cid;
	}
	public void setCid(String cid) {
		Cid = cid;
	}

	public String getFbid() {
		return Fbid;
	}
	public void setFbid(String fbid) {
		Fbid = fbid;
	}

	public String getFbname() {
		return Fbname;
	}
	public void setFbname(String fbname) {
		Fbname = fbname;
	}

	public String getHfid() {
		return Hfid;
	}
	/**
	 * Same -1 fallback as getIDtoInt, applied to Hfid.
	 */
	public int getHfidToInt() {
		int num = -1;
		try {
			num = Integer.valueOf(Hfid);
		} catch (Exception e) {
		}
		return num;
	}
	public void setHfid(String hfid) {
		Hfid = hfid;
	}

	public String getHfname() {
		return Hfname;
	}
	public void setHfname(String hfname) {
		Hfname = hfname;
	}

	public String getHftext() {
		return Hftext;
	}
	public void setHftext(String hftext) {
		Hftext = hftext;
	}

	/**
	 * The getter and setter names drop the "pic" suffix but read and write the Hfheadpic field.
	 */
	public String getHfhead() {
		return Hfheadpic;
	}
	public void setHfhead(String hfhead) {
		Hfheadpic = hfhead;
	}
}
