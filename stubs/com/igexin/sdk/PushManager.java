/* Stand-in for the Getui push SDK's PushManager (not served by any registry): plain.
 * No Getui service runs here, so no client id is ever broadcast; a test may send the receiver's broadcasts itself. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
