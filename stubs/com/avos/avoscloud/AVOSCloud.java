/* Stand-in for LeanCloud's AVOSCloud (not served by any registry): plain; the objects live in memory here, so there is no server to set up. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}
