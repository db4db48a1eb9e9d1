/*
 * Singleton subscriber for timed cache events that turns the income ID check flag off when the
 * clear_identity event fires.
 */
package com.torvilor.weimai.app.listener;

import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.alarm.CacheRequest;
import com.torvilor.weimai.util.alarm.EventSubscriber;

public class ClearIdentityListener implements EventSubscriber {
    private static ClearIdentityListener instance = null;

    public synchronized static ClearIdentityListener getInstance() {
        if (instance == null) {
            instance = new ClearIdentityListener();
        }
        return instance;
    }

    @Override
    public void onTimeEvent(CacheRequest cacheRequest) {
        String key = cacheRequest.getKey();
        // Any other key is ignored, and comparing from the literal side also tolerates a null key.
        if ("clear_identity".equals(key)) {
            UserPrefs.setIncomeIdCheck(false);
        }
    }
}
