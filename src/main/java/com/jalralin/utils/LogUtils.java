/*
 * Forwards a tagged message to AppLog's error-level logging, whatever its importance.
 */
package com.jalralin.utils;

import com.jalralin.baseutils.utils.AppLog;

public class LogUtils {

    public static void log(String tag, String message) {
        AppLog.logError(tag, message);
    }

}
