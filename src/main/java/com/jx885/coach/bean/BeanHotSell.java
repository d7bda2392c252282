/*
 * Holds one product's picture, name, description, current and old price and link, all as strings,
 * with getters only.
 */
package com.jx885.coach.bean;

/**
 * 热卖商品。价格是文本，整数时显示为 ￥价格。
 */
public class BeanHotSell {
	private String img;
	private String name;
	private String memo;
	private String price;
	private String oldprice;
	private String url;

	public String getImg() {
		return img;
	}
	public String getName() {
		return name;
	}
	public String getMemo() {
		return memo;
	}
	public String getPrice() {
		return price;
	}
	public String getOldprice() {
		return oldprice;
	}
	public String getUrl() {
		return url;
	}
}
