package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when a track item had no clip while its anchor was restored.
 */
public class TrackClipNullException extends LogException {

    public TrackClipNullException(Throwable cause) {
        super(cause);
    }
}
