/* Stand-in for React Native's LifecycleState (not served by any registry). */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
