/* Stand-in for LeanCloud's PushService (not served by any registry): plain; no push channel is subscribed here. */
package com.avos.avoscloud;

import android.content.Context;

public class PushService {
    public static void unsubscribe(Context context, String channel) {
    }
}
