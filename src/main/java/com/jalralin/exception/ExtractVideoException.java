package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when extracting frames from a video failed.
 */
public class ExtractVideoException extends LogException {

    public ExtractVideoException(Throwable cause) {
        super(cause);
    }
}
