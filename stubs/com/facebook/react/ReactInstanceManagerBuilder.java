/* Stand-in for React Native's ReactInstanceManagerBuilder (not served by any registry). */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<ReactPackage>();
    private Application application;
    private String bundleAssetName;
    private String jsMainModuleName;
    private boolean useDeveloperSupport;
    private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        this.jsMainModuleName = jsMainModuleName;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    /**
     * Nothing is checked here and nulls are passed on. React Native's build() throws when no
     * application is set, or when no JS bundle is given and developer support is off.
     */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(application, packages, bundleAssetName, jsMainModuleName,
                useDeveloperSupport, initialLifecycleState);
    }
}
