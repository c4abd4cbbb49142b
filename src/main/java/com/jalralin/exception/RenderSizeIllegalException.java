package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the preview was given a render size it cannot use.
 */
public class RenderSizeIllegalException extends LogException {

    public RenderSizeIllegalException(String message) {
        super(message);
    }
}
