/*
 * Holds one review as loaded: reviewer name, avatar, time and text. Only the reply has a setter,
 * so it is the one field changed after loading.
 */
package com.jx885.coach.bean;

/**
 * 学员对教练的评价，Hfmemo 为教练的回复。
 */
public class BeanComment {
	private int Pid;
	private String Uname;
	private String CreateTime;
	private String Memo;
	private String Hfmemo;
	private String Headpic;

	public int getPid() {
		return Pid;
	}
	public String getUname() {
		return Uname;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getMemo() {
		return Memo;
	}
	public String getHfmemo() {
		return Hfmemo;
	}
	public void setHfmemo(String hfmemo) {
		Hfmemo = hfmemo;
	}
	public String getHeadpic() {
		return Headpic;
	}
}
