/* Stand-in for React Native's Callback (not served by any registry): a JS function a module answers through. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
