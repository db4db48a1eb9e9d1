/* Stand-in for LeanCloud's AVAnalytics (not served by any registry): plain; crashes are not sent anywhere. */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }
}
