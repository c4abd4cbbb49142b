/*
 * LogException subclass whose only constructor takes a message string.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.LogException;

public class VideoEditorAppendInfoException extends LogException {

    public VideoEditorAppendInfoException(String message) {
        super(message);
    }

}
