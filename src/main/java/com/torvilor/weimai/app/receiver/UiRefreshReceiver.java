/*
 * Broadcast receiver that passes each received intent unchanged to one fragment's
 * onReceiveBroadcast, leaving all filtering and handling to that fragment.
 */
package com.torvilor.weimai.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvilor.weimai.ui.BaseFragment;

public class UiRefreshReceiver extends BroadcastReceiver {
    private BaseFragment uiRefresher;

    public UiRefreshReceiver(BaseFragment uiRefresher) {
        this.uiRefresher = uiRefresher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        uiRefresher.onReceiveBroadcast(intent);
    }
}
