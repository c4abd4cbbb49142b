package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when starting the save service threw.
 */
public class StartVideoSaveServiceExeception extends LogException {

    public StartVideoSaveServiceExeception(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
