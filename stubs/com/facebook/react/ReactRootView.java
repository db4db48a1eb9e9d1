/* Stand-in for React Native's ReactRootView (not served by any registry): the view a React app is drawn in.
 * With no JS engine nothing is drawn; starting it makes the manager's context and sends JS the
 * AppRegistry.runApplication call (kept in the context's JS calls). */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.AppRegistry;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle launchOptions) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.launchOptions = launchOptions;
        reactInstanceManager.createReactContextInBackground();
        WritableMap appParams = Arguments.createMap();
        appParams.putInt("rootTag", getId());
        reactInstanceManager.getCurrentReactContext().getJSModule(AppRegistry.class).runApplication(moduleName, appParams);
    }

    /** Detaches this view from its manager, as React Native does when the host screen goes away. */
    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}
