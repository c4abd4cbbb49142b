package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the save service had not started a few seconds after the save screen asked for it.
 */
public class CollectStartVideoSaveServiceExecption extends LogException {

    public CollectStartVideoSaveServiceExecption(String message) {
        super(message);
    }
}
