/* Stand-in for com.analytics.report.ErrorReporter (an unknown crash-reporting SDK, not served by any registry): plain,
 * it writes the error to the log. */
package com.analytics.report;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {
    public static void reportError(Context context, Throwable error) {
        Log.e("ErrorReporter", "reported error", error);
    }
}
