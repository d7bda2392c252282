/*
 * Holds one class offer with its name, price and description. The constructor leaves ID at 0, so
 * callers set it with setID, and every field has a setter for editing.
 */
package com.jx885.coach.bean;

/**
 * 教练名片上的班型：名称、价格、描述。ID 为 -1 表示新加的班型。
 */
public class BeanClass {
	private int ID;
	private String name;
	private double price;
	private String memo;

	public BeanClass(String name, double price, String memo) {
		this.name = name;
		this.price = price;
		this.memo = memo;
	}

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
