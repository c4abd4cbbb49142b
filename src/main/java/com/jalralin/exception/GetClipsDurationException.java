package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when a clip duration was asked for an index outside the clip list.
 */
public class GetClipsDurationException extends LogException {

    public GetClipsDurationException(String message) {
        super(message);
    }
}
