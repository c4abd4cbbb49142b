package com.jalralin.baseutils;

/**
 * Base of the exceptions that are only handed to the crash log, never thrown to the user.
 */
public class LogException extends Exception {
    public LogException() {
        super();
    }

    public LogException(String message) {
        super(message);
    }

    public LogException(Throwable cause) {
        super(cause);
    }
}
