/*
 * Converts dp to pixels through one rounding routine behind four alias names, and trims numeric
 * strings to at most two decimals.
 */
package com.torvilor.weimai.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to nearest: 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * 数字文本保留至多两位小数，去掉末尾的 0（"1.500" → "1.5"）
     */
    public static String formatDecimal(String number) {
        try {
            // "2.345" rounds half-up to "2.35"; "100" becomes 1E+2 after stripping zeros, and
            // toPlainString turns it back into "100".
            return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            // Unparsable or null input is returned unchanged.
            return number;
        }
    }
}
