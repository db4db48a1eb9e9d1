package com.torvilor.weimai.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() that runs the Robolectric-hosted LaunchApp outside surefire (not counted as a test). */
public final class AppLauncher {
    private AppLauncher() {}

    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("[launch] " + (r.wasSuccessful() ? "OK" : "FAILED") + " in " + r.getRunTime() + " ms");
        // Exits with 1 on any failure so a calling script sees it. The traces have already gone to
        // stderr.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
