/* Stand-in for React Native's ReadableType (not served by any registry): the JS type of a map or array value. */
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
