/*
 * Starts push setup through a singleton: init logs, puts the state machine back at UnInitialized
 * and advances it once, which queues SDK initialization on the background thread. The rest of
 * setup continues later, when the receiver gets a client ID, so the true result only means the
 * first step was queued.
 */
package com.torvilor.weimai.push.getui;

import android.util.Log;

import com.torvilor.weimai.push.getui.state.GetuiStateMachine;

public class GetuiInitializer {
    private static final String TAG = GetuiInitializer.class.getSimpleName();

    private static final GetuiInitializer INSTANCE = new GetuiInitializer();

    private GetuiInitializer() {
    }

    public static GetuiInitializer getInstance() {
        return INSTANCE;
    }

    public boolean init() {
        Log.i(TAG, "init");
        // Resetting first means a second init starts over from SDK initialization instead of
        // acting on whatever state an earlier run reached.
        GetuiStateMachine.getInstance().reset();
        GetuiStateMachine.getInstance().advance();
        return true;
    }

}
