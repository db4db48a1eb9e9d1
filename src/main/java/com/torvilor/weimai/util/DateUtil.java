/*
 * Formats millisecond timestamps as text in the default locale, either with a fixed date-time
 * pattern or with a pattern the caller supplies.
 */
package com.torvilor.weimai.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String TAG = DateUtil.class.getName();

    /**
     * 格式化时间yyyy-MM-dd HH:mm:ss.SSS
     *
     * @param timestamp
     * @return
     */
    public static String formatDateTime(long timestamp) {
        // A new SimpleDateFormat is built on each call, since that class is not thread-safe and
        // cannot be shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return format.format(new Date(timestamp));
    }

    /**
     * 指定格式化格式和时间
     * @param format
     * @param timestamp
     * @return
     */
    public static String formatWithPattern(String format, long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(timestamp));
    }
}
