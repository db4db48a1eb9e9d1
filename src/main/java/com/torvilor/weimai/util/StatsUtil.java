/*
 * Sends usage-statistics beacons as GET requests whose query string is built by buildStatsUrl. The
 * query carries the page type, user id, local IPv4 address, MD5-hashed device id, channel, device
 * model and OS, and app version. reportStats sends a page event. reportUseTime sends a span from
 * AppState.lastUseTime to now and then stores now as the new start. The shared callback only
 * prints the outcome.
 */
package com.torvilor.weimai.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;

import org.apache.http.Header;

import com.torvilor.weimai.net.handler.StringResponseHandler;

public class StatsUtil {
    static StringResponseHandler statsCallback = new StringResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            System.out.println("------report ok" + s);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            System.out.println("-------report failed" + response);

        }

    };

    /**
     * Returns the first non-loopback IPv4 address found on an interface named eth0 or wlan0. IPv6
     * addresses are recognised by their ':' and skipped. It returns "" when none is found or any
     * exception occurs.
     */
    public static String getLocalIp(Context context) {
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni;
            Enumeration<InetAddress> en_ip;
            InetAddress inetAddress;
            while (en_netInterface.hasMoreElements()) {
                ni = en_netInterface.nextElement();

                if (ni.getName().toLowerCase().equals("eth0") || ni.getName().toLowerCase().equals("wlan0")) {
                    en_ip = ni.getInetAddresses();

                    while (en_ip.hasMoreElements()) {
                        inetAddress = en_ip.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ip = inetAddress.getHostAddress().toString();
                            if (ip.contains(":")) {//ipv6的地址
                                continue;
                            } else {
                                return ip;
                            }
                        }
                    }
                }

            }
        } catch (java.lang.Exception ex) {

        }

        return "";
    }

    /**
     * A null type returns "". Type "2" is sent as page_id=app_user, and any other type as its own
     * page_id. With type "home" and lastTime 0 the result is
     * "stats_id=1001&platform=22&page_id=home&ip=…&device=…&source=…&os=MODEL__RELEASE&app=weimai__versionName".
     * Values are concatenated without URL encoding.
     */
    public static String buildStatsUrl(Context applicationContext, String type,long lastTime) {

        String statsUrl = "";

        if (type == null) {
            return statsUrl;
        }

        statsUrl = "stats_id=1001&platform=22&";

        String uidTmp = "";
        if (UserPrefs.getUserId() != null) {
            uidTmp = "stats_uid=" + UserPrefs.getUserId() + "&";
        }
        String timeTmp="";
        // The time range is added only for a nonzero lastTime, with the start taken from
        // AppState.lastUseTime.
        if(lastTime!=0){
            timeTmp="start_time="+AppState.lastUseTime+"&end_time="+lastTime+"&";
        }

        statsUrl+=(type.equals("2"))?"page_id=app_user&":"page_id="+type+"&";
        statsUrl+="ip=" + getLocalIp(applicationContext) + "&" + uidTmp + "device=" + getImei(applicationContext) + "&source=" + getChannel(applicationContext) + "&os=" + Build.MODEL +
                "__" + Build.VERSION.RELEASE + "&"+timeTmp+"app=weimai__" + getVersionName(applicationContext);

        return statsUrl;
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or "" if hashing
     * fails. A zero is padded for bytes below 0x10 because Integer.toHexString drops it; for
     * example, byte 0x0a becomes "0a" rather than "a".
     */
    public static String md5(String string) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            hash = digest.digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    public static void reportStats(Context appContext, String type) {
        String statsUrl = "";
        statsUrl = buildStatsUrl(appContext, type,0);
        try {
            System.out.println("cccc url:" + statsUrl);
            HttpUtil.getAbsolute("http://stats.example/tj.gif?" + statsUrl, null, statsCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when there is no telephony service, the device id is null, or reading it throws.
     * Otherwise it returns only the MD5 hash of the id.
     */
    public static String getImei(Context appContext) {
        TelephonyManager phoneManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager == null) {
            return "";
        }
        String imei = "";
        //Get the IMEI
        try {
            imei = phoneManager.getDeviceId();
            if (imei == null)
                return "";
            System.out.println("----imei:" + imei);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return md5(imei);
    }

    /**
     * A null context gives a fixed default channel. Otherwise the channel is the value of the
     * app's channel meta-data entry, and "" is returned when the package is not found.
     */
    public static String getChannel(Context context) {
        String channel = "";
        try {
            if (context == null) {
                return "weibo";
            }
            System.out.println("ccccccccccccc" + context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL").toString());
            channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL").toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return channel;
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    public static String getVersionName(Context appContext) {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (info != null)
                return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The URL is built before lastUseTime is updated, so start_time is the previous report's time.
     * On the first report lastUseTime is still 0, so start_time=0 is sent.
     */
    public static void reportUseTime(Context appContext) {
        String statsUrl = "";

        long currentTime=System.currentTimeMillis();
        System.out.println("hhhhhhhhh   "+currentTime);
        statsUrl = buildStatsUrl(appContext, "use_time",currentTime);
        AppState.lastUseTime=currentTime;
        try {
            System.out.println("hhhhhhhhh  url:" + statsUrl);
            HttpUtil.getAbsolute("http://stats.example/tj.gif?" + statsUrl, null, statsCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
