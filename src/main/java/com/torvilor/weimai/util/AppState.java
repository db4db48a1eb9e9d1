/*
 * Holds process-wide static state: a synchronized counter, the current share dialog, the user
 * name, and the time of the last usage report.
 */
package com.torvilor.weimai.util;

import com.torvilor.weimai.dialog.ShareSelectDialog;

public class AppState {
    private static int counter = 0;

    public static ShareSelectDialog shareDialog = null;
    public static String userName = null;
    public static long lastUseTime = 0;

    /**
     * An action of 0 overwrites the counter with count. Any other action leaves it unchanged and
     * ignores count. Either way the current value is returned under the class lock.
     */
    public static synchronized int syncCounter(int action, int count) {
        if (action == 0) {//如果是改
            counter = count;
        }
        return counter;
    }

}
