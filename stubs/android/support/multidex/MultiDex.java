/* Stand-in for android.support.multidex.MultiDex: on this VM every class is already on the class path,
 * so there is nothing to install (the served aar would read the APK and throw on a JVM). */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
