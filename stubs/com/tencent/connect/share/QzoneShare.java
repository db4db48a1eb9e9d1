/* Stand-in for the QQ SDK's QzoneShare (not served by any registry): share to Qzone.
 * The bundle handed to shareToQzone is kept (getLastShared), so a test can see the share; no QQ client answers. */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QzoneShare {
    private static Bundle lastShared;

    public QzoneShare(Context context, QQToken token) {
    }

    /** The last bundle any QzoneShare of this process was handed (for tests to read). */
    public static Bundle getLastShared() {
        return lastShared;
    }

    /**
     * The listener is never called here, unlike the real SDK, which reports the share's outcome to
     * it.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShared = params;
    }

    public void releaseResource() {
    }
}
