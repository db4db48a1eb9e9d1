/*
 * Holds app-wide static settings: server and message-socket addresses, app id, token key, signing
 * type, and the processor count read once at class load.
 */
package com.torvilor.weimai.util;

public class Constants {

    public static String baseUrl = "http://b.mall.example";
    public static String imUrl = "ws://im.mall.example:8800";

    public static String appId = "1003";
    public static String tokenKey = "token";
    public static String signType = "md5";

    public class Marker {

    }

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

}
