/*
 * Holds one practice-partner order: the requester's name, phone, avatar, note, creation time and
 * status. It has getters only and no constructor arguments.
 */
package com.jx885.coach.bean;

/**
 * 陪练订单。Status 为 0 时待处理。
 */
public class BeanOrderSparring {
	private int ID;
	private String Name;
	private String Phone;
	private String Memo;
	private String CreateTime;
	private String Headpic;
	private int Status;

	public int getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getPhone() {
		return Phone;
	}
	public String getMemo() {
		return Memo;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getHeadpic() {
		return Headpic;
	}
	public int getStatus() {
		return Status;
	}
}
