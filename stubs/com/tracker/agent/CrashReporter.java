/* Stand-in for com.tracker.agent.CrashReporter (an unknown analytics SDK, not served by any registry): plain,
 * it writes the share event to the log. */
package com.tracker.agent;

import android.content.Context;
import android.util.Log;

import com.tracker.agent.data.ShareParams;

public class CrashReporter {
    public static void share(Context context, ShareParams params) {
        Log.i("TrackerAgent", "share " + params.getPlatform() + " " + params.getUid());
    }
}
