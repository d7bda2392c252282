/*
 * Constants for image storage: the picture URL prefix, folder names, storage endpoint and bucket
 * name, plus the preference key names grouped in KEY. ossHttp lets the system property coach.img
 * override the prefix.
 */
package com.jx885.coach.util;

public class SoftPub {
    
    /** 图片访问地址前缀 **/
    public static final String OSS_HTTP = "http://img.drivecoach.example/";

    /** The picture address prefix in use: the setting coach.img, else OSS_HTTP. */
    public static String ossHttp() {
        // Reads the property on every call and falls back to OSS_HTTP when it is not set.
        return System.getProperty("coach.img", OSS_HTTP);
    }
    /** 图片分类：云教练相册图片 **/
    public static final String OSS_FILENAME_ALBUM = "coachAlbum/";
    /** 图片分类：Discovery **/
    public static final String OSS_FILENAME_DISCOVERY = "discovery/";

    /** OSS服务地址 **/
    public static final String OSS_ENDPOINT = "http://oss-cn-shanghai.aliyuncs.com";
    /** 注意这里的BUCKETNAME必须全是小写 **/
    public static final String OSS_BUCKETNAME = "coach-1";

    /**
     * These key fields are static but not final, so they can be reassigned at runtime.
     */
    public final static class KEY {

        /** 教练端隐藏了教练信息提示框(如果设置过一次就不在提示) **/
        public static String HIDE_INFORMATION_TIPS = "hide_information_tips";

        /** 缓存的最后一次省份 **/
        public static String CURR_PROVINCE = "currProvince";
        /** 缓存的最后一次城市 **/
        public static String CURR_CITY = "currCity";
        /** 缓存的最后一次区县 **/
        public static String CURR_COUNTY = "currCounty";

    }
}
