/* Stand-in for React Native's ReactApplicationContext (not served by any registry): the ReactContext made over the application. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
