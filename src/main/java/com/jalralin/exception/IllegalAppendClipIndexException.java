package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the gallery's append position lies outside the project's clips.
 */
public class IllegalAppendClipIndexException extends LogException {

    public IllegalAppendClipIndexException(String message) {
        super(message);
    }
}
