package com.jalralin.baseutils.utils;

/**
 * The editor's name for {@link AppLog}'s error, debug and error-with-throwable lines.
 */
public class Logger {

    public static int logError(String tag, String message) {
        return AppLog.logError(tag, message);
    }

    public static int logDebug(String tag, String message) {
        return AppLog.logDebug(tag, message);
    }

    public static int logErrorWithThrowable(String tag, String message, Throwable throwable) {
        return AppLog.logErrorWithThrowable(tag, message, throwable);
    }
}
