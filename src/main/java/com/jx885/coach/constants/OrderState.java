/*
 * Maps integer order-state codes to a color resource id and a display label. Codes 0, 1 and 2 each
 * have their own color and label, while -1 and any other code fall back to the grey color and the
 * empty label.
 */
package com.jx885.coach.constants;

import com.jx885.coach.R;

public class OrderState {
	
	/**
	 * 全部
	 */
	public final static int ORDER_STATE_ALL = -1;
	
	/**
	 * 待处理
	 */
	public final static int ORDER_STATE_PENDING = 0;
	/**
	 * These are resource ids from the generated R class, not color values, so callers must resolve
	 * them through the app resources before drawing.
	 */
	public final static int ORDER_STATE_PENDING_COLOR = R.color.default_color_blue; 
	public final static String ORDER_STATE_PENDING_VALUE = "待处理";
	
	/**
	 * 确认
	 */
	public final static int ORDER_STATE_COMPLETED = 1;
	public final static int ORDER_STATE_COMPLETED_COLOR = R.color.default_color_green;
	public final static String ORDER_STATE_COMPLETED_VALUE = "已确认";
	
	/**
	 * 取消
	 */
	public final static int ORDER_STATE_CANCEL = 2;
	public final static int ORDER_STATE_CANCEL_COLOR = R.color.default_color_red;
	public final static String ORDER_STATE_CANCEL_VALUE = "已取消";
	
	/**
	 * 其它
	 */
	public final static int ORDER_STATE_OTHER_COLOR = R.color.default_color_grey;
	public final static String ORDER_STATE_OTHER_VALUE = "";
	
	/**
	 * The color starts at the grey fallback, and only cases 0, 1 and 2 overwrite it. So
	 * getOrderStateColor(2) returns default_color_red, and both -1 and an unknown code such as 5
	 * return default_color_grey.
	 */
	public final static int getOrderStateColor(int orderState){
		int color = OrderState.ORDER_STATE_OTHER_COLOR;		
		switch (orderState) {
		case OrderState.ORDER_STATE_PENDING:
			color = OrderState.ORDER_STATE_PENDING_COLOR;
			break;
		case OrderState.ORDER_STATE_COMPLETED:
			color = OrderState.ORDER_STATE_COMPLETED_COLOR;
			break;
		case OrderState.ORDER_STATE_CANCEL:
			color = OrderState.ORDER_STATE_CANCEL_COLOR;
			break;
		}
		return color;
	}
	public final static String getOrderStateValue(int orderState){
		String value = OrderState.ORDER_STATE_OTHER_VALUE;
		switch (orderState) {
		// The ALL case assigns the same empty label the method starts with, so -1 shows no text,
		// just like an unknown code.
		case OrderState.ORDER_STATE_ALL:
			value = OrderState.ORDER_STATE_OTHER_VALUE;
			break;
		case OrderState.ORDER_STATE_PENDING:
			value = OrderState.ORDER_STATE_PENDING_VALUE;
			break;
		case OrderState.ORDER_STATE_COMPLETED:
			value = OrderState.ORDER_STATE_COMPLETED_VALUE;
			break;
		case OrderState.ORDER_STATE_CANCEL:
			value = OrderState.ORDER_STATE_CANCEL_VALUE;
			break;
		}
		return value;
	}
}
