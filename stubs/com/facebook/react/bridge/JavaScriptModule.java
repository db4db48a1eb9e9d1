/* Stand-in for React Native's JavaScriptModule (not served by any registry): marks an interface whose calls go to JS. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
