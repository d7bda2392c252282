package com.jx885.coach.util;

/**
 * CallBack
 * 
 */
public interface ICallBack {
    
    /**
     * 回调函数
     * @param objs
     */
    void onCallBack(Object... objs);
}
