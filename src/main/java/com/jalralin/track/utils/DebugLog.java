/*
 * Logs messages tagged with the caller's file and line, but isDebugEnabled returns false, so
 * logDebug returns at once.
 */
package com.jalralin.track.utils;

import android.util.Log;

public class DebugLog {
    public static boolean isDebugEnabled() {
        return false;
    }

    public static void logDebug(final String message) {
        if (!isDebugEnabled()) {
            return;
        }
        LogLocation.captureLocation(new Throwable().getStackTrace());
        Log.e(LogLocation.fileName, LogLocation.formatMessage(message));
    }
}
