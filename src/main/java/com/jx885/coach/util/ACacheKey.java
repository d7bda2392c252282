package com.jx885.coach.util;

/**
 * 此类主要存放 ACache 中缓存数据用到的Key。
 */
public class ACacheKey {
    
    /**
     * 学车接口历史访问
     */
    public static final String API_TIME_GET_SCHOOL = "api_time_getSchool";
}
