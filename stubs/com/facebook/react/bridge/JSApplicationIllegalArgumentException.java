/* Stand-in for React Native's JSApplicationIllegalArgumentException (not served by any registry): JS passed a bad argument. */
package com.facebook.react.bridge;

public class JSApplicationIllegalArgumentException extends RuntimeException {
    public JSApplicationIllegalArgumentException(String message) {
        super(message);
    }
}
