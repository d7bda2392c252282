/*
 * Holds one flat record as private fields, each exposed through a getter and setter that return
 * and store the value unchanged, with no validation, defaults or derived values. No state is
 * shared beyond these fields, and no call order is needed. A new instance reads 0 for every
 * numeric field and null for every String until a setter fills it. State, map_jd and map_wd are
 * Strings that nothing here parses. ydcount, fxcount and shflag are ints, and the Score fields,
 * jiaoxueage, jiacheage and price are doubles. Every field is a String, int or double, so the
 * whole object can go through Java serialization.
 */
package com.jx885.coach.bean;

import java.io.Serializable;

public class BeanCoach implements Serializable{
	/**
	 * Fixed serialization version. Changing it makes previously serialized instances fail to load
	 * with InvalidClassException. Adding fields while keeping it lets old data load with the new
	 * fields at their defaults.
	 */
	private static final long serialVersionUID = -1066147494999646144L;
	private int ID;
	private int SchoolID;
	private String Name;
	private String Phone;
	private String Message;
	private String State;
	private String JoinTime;
	/**
	 * Score1 to Score3 and FScore1 to FScore3 are six independent doubles. No method combines
	 * them, so any total or average is computed by the caller.
	 */
	private double Score1;
	private double Score2;
	private double Score3;
	private double FScore1;
	private double FScore2;
	private double FScore3;
	private String headpic;
	private String theory;
	private String subjecttwo;
	private String subjectthree;
	private String sex;
	private String ispl;
	private String isjs;
	private double jiaoxueage;
	private double jiacheage;
	/**
	 * ydcount and fxcount are ints here, while BeanInformation keeps fields of the same names as
	 * Strings. Moving values between the two needs explicit parsing.
	 */
	private int ydcount;
	private int fxcount;
	private String cartype;
	private String openid;
	/**
	 * A double, so sums done by callers carry binary rounding; for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double price;
	private String jiaoxuedate;
	private String jiachedate;
	private String zjnumber;
	private String map_jd;
	private String map_wd;
	private String address;
	private String xcarea;
	private String Memo;
	/**
	 * An int that defaults to 0 when never set, so an unset record reads the same as one
	 * explicitly set to 0.
	 */
	private int shflag;
	private String wx_code;
	private String myservies;
	private String mytext;
	private String indexpic;
	
	public int getID() {
		return ID;
	}
	/**
	 * The parameter differs from the capitalised field only by case, which is why ID, Name, Memo
	 * and similar setters can assign without this.
	 */
	public void setID(int iD) {
		ID = iD;
	}
	public int getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(int schoolID) {
		SchoolID = schoolID;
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
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getJoinTime() {
		return JoinTime;
	}
	public void setJoinTime(String joinTime) {
		JoinTime = joinTime;
	}
	public double getScore1() {
		return Score1;
	}
	public void setScore1(double score1) {
		Score1 = score1;
	}
	public double getScore2() {
		return Score2;
	}
	public void setScore2(double score2) {
		Score2 = score2;
	}
	public double getScore3() {
		return Score3;
	}
	public void setScore3(double score3) {
		Score3 = score3;
	}
	public double getFScore1() {
		return FScore1;
	}
	public void setFScore1(double fScore1) {
		FScore1 = fScore1;
	}
	public double getFScore2() {
		return FScore2;
	}
	public void setFScore2(double fScore2) {
		FScore2 = fScore2;
	}
	public double getFScore3() {
		return FScore3;
	}
	public void setFScore3(double fScore3) {
		FScore3 = fScore3;
	}
	public String getHeadpic() {
		return headpic;
	}
	/**
	 * this. is required because the parameter has exactly the field's name. Without it the
	 * parameter would be assigned to itself and the field would stay null.
	 */
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public String getTheory() {
		return theory;
	}
	public void setTheory(String theory) {
		this.theory = theory;
	}
	public String getSubjecttwo() {
		return subjecttwo;
	}
	public void setSubjecttwo(String subjecttwo) {
		this.subjecttwo = subjecttwo;
	}
	public String getSubjectthree() {
		return subjectthree;
	}
	public void setSubjectthree(String subjectthree) {
		this.subjectthree = subjectthree;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getIspl() {
		return ispl;
	}
	public void setIspl(String ispl) {
		this.ispl = ispl;
	}
	public String getIsjs() {
		return isjs;
	}
	public void setIsjs(String isjs) {
		this.isjs = isjs;
	}
	public double getJiaoxueage() {
		return jiaoxueage;
	}
	public void setJiaoxueage(double jiaoxueage) {
		this.jiaoxueage = jiaoxueage;
	}
	public double getJiacheage() {
		return jiacheage;
	}
	public void setJiacheage(double jiacheage) {
		this.jiacheage = jiacheage;
	}
	public int getYdcount() {
		return ydcount;
	}
	public void setYdcount(int ydcount) {
		this.ydcount = ydcount;
	}
	public int getFxcount() {
		return fxcount;
	}
	public void setFxcount(int fxcount) {
		this.fxcount = fxcount;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getJiaoxuedate() {
		return jiaoxuedate;
	}
	public void setJiaoxuedate(String jiaoxuedate) {
		this.jiaoxuedate = jiaoxuedate;
	}
	public String getJiachedate() {
		return jiachedate;
	}
	public void setJiachedate(String jiachedate) {
		this.jiachedate = jiachedate;
	}
	public String getZjnumber() {
		return zjnumber;
	}
	public void setZjnumber(String zjnumber) {
		this.zjnumber = zjnumber;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getShflag() {
		return shflag;
	}
	public void setShflag(int shflag) {
		this.shflag = shflag;
	}
	public String getXcarea() {
		return xcarea;
	}
	public void setXcarea(String xcarea) {
		this.xcarea = xcarea;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String memo) {
		Memo = memo;
	}
	public String getWx_code() {
		return wx_code;
	}
	public void setWx_code(String wx_code) {
		this.wx_code = wx_code;
	}
	public String getMyservies() {
		return myservies;
	}
	public void setMyservies(String myservies) {
		this.myservies = myservies;
	}
	public String getMytext() {
		return mytext;
	}
	public void setMytext(String mytext) {
		this.mytext = mytext;
	}
	public String getIndexpic() {
		return indexpic;
	}
	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}
}
