package com.jx885.coach.util;

import android.content.Context;

/**
 * 主页标记类型
 */
public class TheNewTag {
    
    /** 有新订单 **/
    public static final String NEW_ORDER = "new_order";
    /** 预约学车的学员数目 **/
    public static final String NEW_ORDERCAR_STU = "new_ordercar_stu";
    /** 标记货车陪练的新单子 **/
    public static final String NEW_ORDER_SPARRING = "new_order_sparring";
    
    /**
     * 服务管理 点对点陪练有新订单
     * @param ctx
     * @param ac
     */
    public static void setOrderUser(Context ctx,boolean ac) {
        // These flags persist through UtilPref, so renaming a key constant loses the flags already
        // stored.
        UtilPref.setPreference(ctx, NEW_ORDER, ac);
    }
    
    /**
     * 服务管理 学车有新订单
     * @param ctx
     * @param stuCount 学员的数目
     */
    public static void setOrderCarStudent(Context ctx,int stuCount) {
        // Stores the count itself; the tab flag is derived from it being above 0.
        UtilPref.setPreference(ctx, NEW_ORDERCAR_STU, stuCount);
    }
    
    /**
     * 服务管理 货车点对点陪练有新订单
     * @param ctx
     * @param ac
     */
    public static void setOrderSprring(Context ctx,boolean ac) {
        UtilPref.setPreference(ctx, NEW_ORDER_SPARRING, ac);
    }
    
    /**
     * 页面Tab 点对点陪练有新订单
     * @param ctx
     */
    public static boolean getMainOrderIsShowTag(Context ctx) {
        // Defaults to false when never written.
        return UtilPref.getPreference(ctx, NEW_ORDER, false);
    }
    
    /**
     * 页面Tab 学车预约或货车陪练有新的订单
     * 
     * @param ctx
     */
    public static boolean getMainOrderCarIsShowTag(Context ctx) {
        // The tab shows when the student count is above 0 or the sparring flag is set; an
        // unwritten count reads as 0.
        int stuCount = UtilPref.getPreference(ctx, NEW_ORDERCAR_STU, 0);
        return stuCount>0 || getOrderSprring(ctx);
    }
    
    /**
     * 页面Tab 货车陪练有新订单
     * @param ctx
     */
    public static boolean getOrderSprring(Context ctx) {
        return UtilPref.getPreference(ctx, NEW_ORDER_SPARRING ,false);
    }
}
