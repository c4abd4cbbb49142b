package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the render viewport has no usable content size.
 */
public class NullContentSizeException extends LogException {

    public NullContentSizeException(String message) {
        super(message);
    }
}
