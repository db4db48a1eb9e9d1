/* Stand-in for React Native's ViewManager (not served by any registry): makes a native view JS can place. None are made here. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
