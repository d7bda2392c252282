/*
 * Declares two setup hooks an activity implements: one builds its views and one loads its data.
 */
package com.jx885.coach.util;

public interface InterfaceBaseActivity {

    /** 初始化视图方法 **/
    public void initView();
    
    /** 初始化数据方法 **/
    public void initData();
    
}
