package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Logged when setting the web view's data directory suffix failed.
 */
public class WebViewFixedException extends LogException {

    public WebViewFixedException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
