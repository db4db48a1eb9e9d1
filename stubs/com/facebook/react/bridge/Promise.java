/* Stand-in for React Native's Promise (not served by any registry): a JS promise a module answers through. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
