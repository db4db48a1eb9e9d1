/* Stand-in for LeanCloud's AVInstallation (not served by any registry): this device's installation record, kept in memory. */
package com.avos.avoscloud;

public class AVInstallation extends AVObject {
    private static final AVInstallation CURRENT = new AVInstallation();

    private AVInstallation() {
        super("_Installation");
    }

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }
}
