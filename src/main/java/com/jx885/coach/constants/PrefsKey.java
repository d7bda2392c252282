/*
 * Constant string keys with no logic. They are grouped as completion flags for the coach profile
 * sections, cached order counts and a student count, plus ISFRISH.
 */
package com.jx885.coach.constants;

public class PrefsKey {
	/**
	 * 补全信息，教练基本信息
	 */
	public static final String IS_LACK_BASE = "is_lack_base";
	/**
	 *  补全信息，认证信息
	 */
	public static final String IS_LACK_IDENTITY = "is_lack_identity";
	/**
	 *  补全信息，训练场信息
	 */
	public static final String IS_LACK_SCHOOL = "is_lack_school";
	/**
	 *  补全信息，车辆信息
	 */
	public static final String IS_LACK_CARINFO = "is_lack_carinfo";
	/**
	 *  补全信息，个人相册
	 */
	public static final String IS_LACK_ALBUM_COUNT = "is_lack_album_count";

	/**
	 * 订单：新订单
	 */
	public static final String COUNT_ORDER_NEW = "count_order_new";
	/**
	 * 订单：所有的订单
	 */
	public static final String COUNT_ORDER_ALL = "count_order_all";
	/**
	 * 学员：学 员
	 */
	public static final String COUNT_STUDENT = "count_student";
	
	/**
	 * Unlike the other keys, its text is camel case rather than snake case, so lookups must use
	 * this exact string.
	 */
	public static final String ISFRISH = "isFrish";
}
