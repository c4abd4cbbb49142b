package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the gallery's current clip index lies outside the project's clips.
 */
public class IllegalCurrentClipIndexException extends LogException {

    public IllegalCurrentClipIndexException(String message) {
        super(message);
    }
}
