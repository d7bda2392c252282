/*
 * A Serializable post record that stores every field, numeric ones included, as a String. The
 * ...ToInt helpers parse those strings on demand. Each helper swallows any parse failure, null
 * included, and returns a fixed fallback. The praise state lives in two fields, dzflag and
 * dzcount: canPraise reads the flag, and addPraise sets it and bumps the count locally.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

/**
 * 教练圈BEAN
 */
public class BeanCircle implements Serializable {

	private static final long serialVersionUID = -3043271031424499670L;
	private String ID;
	private String Createtime;
	private String Coachid;
	private String Province;
	private String City;
	private String County;
	private String Type;
	private String Content;
	private String address;
	private String map_jd;
	private String map_wd;
	private String PicPath;
	private String Name;
	private String Phone;
	private String headpic;
	private String dzflag;
	private String dzcount;
	private String Hfcount;

	public String getID() {
		return ID;
	}
	/**
	 * Returns -1 when ID is null or not an integer.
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

	public String getCreatetime() {
		return Createtime;
	}
	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}

	public String getCoachid() {
		return Coachid;
	}
	/**
	 * Same rule as getIDtoInt: -1 when Coachid cannot be parsed.
	 */
	public int getCoachidToInt() {
		int num = -1;
		try {
			num = Integer.valueOf(Coachid);
		} catch (Exception e) {
		}
		return num;
	}
	public void setCoachid(String coachid) {
		Coachid = coachid;
	}

	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}

	public String getCounty() {
		return County;
	}
	public void setCounty(String county) {
		County = county;
	}

	public String getType() {
		return Type;
	}
	/**
	 * Unlike the id helpers, an unparsable or null Type falls back to 4, not -1.
	 */
	public int getTypeToInt() {
		int num = 4;
		try {
			num = Integer.valueOf(Type);
		} catch (Exception e) {
		}
		return num;
	}
	public void setType(String type) {
		Type = type;
	}

	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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

	public String getPicPath() {
		return PicPath;
	}
	public void setPicPath(String picPath) {
		PicPath = picPath;
	}

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getDzflag() {
		return dzflag;
	}
	public void setDzflag(String dzflag) {
		this.dzflag = dzflag;
	}

	/**
	 * True when dzflag is 0, null or not a number; any non-zero integer gives false.
	 */
	public boolean canPraise() {
		boolean ret = true;
		try {
			int f = Integer.valueOf(dzflag);
			if (f != 0) {
				ret = false;
			}
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * Updates only this object: the flag becomes "1", so canPraise turns false. A count of "7"
	 * becomes "8"; a null or bad count counts as 0, so it becomes "1".
	 */
	public void addPraise() {
		dzflag = "1";
		dzcount = String.valueOf(getDzcountToInt() + 1);
	}
	public String getDzcount() {
		return dzcount;
	}
	public void setDzcount(String dzcount) {
		this.dzcount = dzcount;
	}
	/**
	 * Missing or bad counts read as 0, which addPraise relies on.
	 */
	public int getDzcountToInt() {
		int num = 0;
		try {
			num = Integer.valueOf(dzcount);
		} catch (Exception e) {
		}
		return num;
	}
	public String getHfcount() {
		return Hfcount;
	}
	public void setHfcount(String hfcount) {
		Hfcount = hfcount;
	}
	/**
	 * Same rule as getDzcountToInt: 0 when Hfcount cannot be parsed.
	 */
	public int getHfcountToInt() {
		int num = 0;
		try {
			num = Integer.valueOf(Hfcount);
		} catch (Exception e) {
		}
		return num;
	}

}
