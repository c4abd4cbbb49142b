package com.jalralin.utils;

/**
 * Log lines meant for testers, written like {@link LogUtils#log}.
 */
public class TesterLog {

    public static void log(String tag, String message) {
        LogUtils.log(tag, message);
    }
}
