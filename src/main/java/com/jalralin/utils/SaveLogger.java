package com.jalralin.utils;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

/**
 * Reports problems found while saving a video: each becomes a "SaveVideo" event and a line in
 * the report log.
 */
public class SaveLogger {
    public static final String MUX_TIMESTAMP_MISMATCH = "MuxTimestampMismatch";
    public static final String DURATION_MISMATCH = "DurationMismatch";

    public static void report(Context context, String problem) {
        ReportUtils.appendLog("SaveVideo:" + problem);
        AnalyticsLogger.logEvent(context, "SaveVideo", problem, "");
    }

    /**
     * The previous save thread was still running when a new save started.
     */
    public static void reportThreadBusy() {
        report(InstashotApplication.getAppContext(), "SaveThreadBusy");
    }

    public static void logMessage(String tag, String message) {
        LogUtils.log(tag, message);
    }
}
