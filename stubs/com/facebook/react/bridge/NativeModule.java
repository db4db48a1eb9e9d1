/* Stand-in for React Native's NativeModule (not served by any registry): a Java module JS can call, by its name. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
