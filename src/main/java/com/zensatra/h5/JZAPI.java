/*
 * Endpoint URLs built once, when the class is first used, by appending each path directly to the
 * manifest host, so a host ending in /api/ gives /api/init.
 */
package com.zensatra.h5;

/**
 * 服务器接口地址
 */
public class JZAPI {
    public static final String HOST = AppInfo.getInstance().getAppHost();
    public static final String API_INIT = HOST + "init";
    public static final String API_PRIVACY = HOST + "privacy";
    public static final String API_POPUP = HOST + "popup";
    public static final String API_ANALYTICS = HOST + "analytics";
    public static final String API_REPORT = HOST + "report";
    public static final String BIND_DING = HOST + "auth/binding";
}
