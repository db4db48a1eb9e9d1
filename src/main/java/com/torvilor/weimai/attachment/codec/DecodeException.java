/*
 * Signals input the codec rejects; as an IOException it passes through stream methods.
 */
package com.torvilor.weimai.attachment.codec;

import java.io.IOException;

public class DecodeException extends IOException {
    public DecodeException(String message) {
        super(message);
    }
}
