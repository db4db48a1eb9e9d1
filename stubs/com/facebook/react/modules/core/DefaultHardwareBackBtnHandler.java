/* Stand-in for React Native's DefaultHardwareBackBtnHandler (not served by any registry): what back does when JS does not take it. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
