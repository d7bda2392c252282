/*
 * Declares fragment setup hooks: initView returns a View built from the given inflater and layout
 * id, and initData loads the data.
 */
package com.jx885.coach.util;

import android.view.LayoutInflater;
import android.view.View;

public interface InterfaceBaseFragment {
    
    /** 初始化视图方法 **/
    public View initView(LayoutInflater inflater, int layoutID);
    
    /** 初始化数据方法 **/
    public void initData();
}
