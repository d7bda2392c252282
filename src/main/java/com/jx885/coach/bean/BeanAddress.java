/*
 * A plain data holder for a coach's address record: numeric IDs, creation time text, address text
 * and two map fields map_jd and map_wd, all kept as strings. Unlike the other beans here, it is
 * not Serializable.
 */
package com.jx885.coach.bean;

public class BeanAddress {
	private int ID;		
	private String createtime;		
	private int coachid;		
	private String addtext;		
	private String map_jd;		
	private String map_wd;
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getCoachid() {
		return coachid;
	}
	public void setCoachid(int coachid) {
		this.coachid = coachid;
	}
	public String getAddtext() {
		return addtext;
	}
	public void setAddtext(String addtext) {
		this.addtext = addtext;
	}
	public String getMap_jd() {
		return map_jd;
	}
	public void setMap_jd(String map_jd) {
		this.map_jd = map_jd;
	}
	public String getMap_wd() {
		return map_wd;
	}
	public void setMap_wd(String map_wd) {
		this.map_wd = map_wd;
	}
	
	
}
