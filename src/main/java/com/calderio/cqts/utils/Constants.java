/*
 * Holds app-wide string keys, the server address pieces, storage paths and shared mutable state
 * such as the logged-in user and sleep setting, all as public statics. Server host and port come
 * from system properties with defaults, and the base and upload URLs are built from them once,
 * when the class loads.
 */
package com.calderio.cqts.utils;

import com.calderio.cqts.beans.Sleep;
import com.calderio.cqts.beans.User;

import java.io.File;

public class Constants {

    public static final String BUY_CACHE_INFO = "buyCacheInfo";
    public static final String FAVORITE_CACHE_INFO = "favoriteCacheInfo";
    public static final String INDEX_CACHE_INFO = "indexCacheinfo";
    public static final String CLASSFY_CACHE_INFO = "classfyCacheInfo";
    public static final String CHANNEL_CACHE_INFO = "channelCacheInfo";
    public static final String SYSTEM_CONFIG_SERVICEIP = "serviceIP";
    public static final String SYSTEM_CONFIG_SERVICEPORT = "servicePort";
    public static final String LOGIN_USER_NAME = "userInfo";

    public static final String DOWNING_INFO = "downing_info";
    public static final String DOWNED_INFO = "downed_info";
    public static final String PLAY_INFO = "play_info";
    public static final String DOWNED_ITEM_INFO = "downed_item_info";
    public static final String SERVER_SCHEMA_HTTP = "http";
    public static final long DELAY_TIME = 1500;
    public static final String BASE_CONTEXT_PATH = "ts";
    /**
     * Mutable statics shared by every class that reads them; nothing synchronizes access to them.
     */
    public static User user;
    public static Sleep sleep;

    /**
     * The properties are read only once at class load, so setting them later does not change these
     * fields.
     */
    public static String SERVER_IP = System.getProperty(SYSTEM_CONFIG_SERVICEIP, "203.0.113.10");
    public static String SERVER_PORT = System.getProperty(SYSTEM_CONFIG_SERVICEPORT, "9091");

    public static String DEFAULT_BASE_URL = "http://" + SERVER_IP + ":" + SERVER_PORT + "/" + BASE_CONTEXT_PATH + "/";
    public static String DEFAULT_FILEUPLOAD_URL = "http://" + SERVER_IP + ":" + SERVER_PORT + "/";

    /**
     * The default path is fetched once; SAVE_PATH appends cyht_ts and files to it using the
     * platform separator.
     */
    public static String SDCARD_PATH = StoreSpaceUtils.getDefaultPath();    //读卡设备
    public static String SAVE_PATH = SDCARD_PATH + File.separator + "cyht_ts" + File.separator + "files";    //下载保存路径

    /**
     * These share links hard-code host and port and do not follow SERVER_IP or SERVER_PORT.
     */
    public static String SHARE_BOOK_URL = "http://203.0.113.10:9091/ts/tdetail.html?id=";    //图书分享跳转连接
    public static String SHARE_FIREND_URL = "http://203.0.113.10:9091/cqts.jsp";    //分享给朋友跳转连接

    public static String isWiFi = "1";
    public static String disanfangStr = "";
    public static final String SHARE_DI_SAN_FANG_STR = "disanfangStr";
}
