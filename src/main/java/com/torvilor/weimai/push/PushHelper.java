/*
 * Gives the app one entry point for push: start hands off to the Getui initializer, which restarts
 * the push state machine.
 */
package com.torvilor.weimai.push;

import com.torvilor.weimai.push.getui.GetuiInitializer;

public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public void start() {
        GetuiInitializer.getInstance().init();
    }


}
