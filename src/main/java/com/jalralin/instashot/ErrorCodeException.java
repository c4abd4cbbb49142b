package com.jalralin.instashot;

/**
 * A failure that carries one of the app's error codes (see ErrorCodes); thrown from the loading and
 * saving steps, which hand the code on to the screen.
 */
public class ErrorCodeException extends RuntimeException {
    private final int errorCode;

    public ErrorCodeException(int errorCode) {
        this(errorCode, "errorCode=" + errorCode);
    }

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
