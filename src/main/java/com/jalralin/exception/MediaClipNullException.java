package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the selection border found no clip at its position.
 */
public class MediaClipNullException extends LogException {

    public MediaClipNullException(String message) {
        super(message);
    }
}
