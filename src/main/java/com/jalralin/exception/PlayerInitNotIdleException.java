package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when the editor's player was not idle when it was set up.
 */
public class PlayerInitNotIdleException extends LogException {

    public PlayerInitNotIdleException(String message) {
        super(message);
    }
}
