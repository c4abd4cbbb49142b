package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the texture renderer failed to draw a frame.
 */
public class DrawFrameException extends LogException {

    public DrawFrameException(Throwable cause) {
        super(cause);
    }
}
