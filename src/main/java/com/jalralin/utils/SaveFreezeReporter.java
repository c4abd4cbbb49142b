package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.instashot.InstashotApplication;

/**
 * Reports a save that stopped making progress: an event telling whether it froze before any
 * progress or during it, and an error-log upload carrying the given message.
 */
public class SaveFreezeReporter {
    public static final String FREEZE_TAG = "SaveFreezed";

    public static void reportFrozenBeforeProgress() {
        AnalyticsLogger.logEvent(InstashotApplication.getAppContext(), "SaveVideo", FREEZE_TAG, "BeforeProgress");
    }

    public static void reportFrozenDuringProgress() {
        AnalyticsLogger.logEvent(InstashotApplication.getAppContext(), "SaveVideo", FREEZE_TAG, "DuringProgress");
    }

    public static void upload(Context context, String message) {
        ErrorLogReporter.sendErrorLogAsync(context, new Exception(message), false, null, false);
    }
}
