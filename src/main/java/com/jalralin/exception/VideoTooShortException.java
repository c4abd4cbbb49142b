package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when an imported video is too short to be used.
 */
public class VideoTooShortException extends LogException {

    public VideoTooShortException(String message) {
        super(message);
    }
}
