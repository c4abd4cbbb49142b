package com.jalralin.baseutils.analytics;

import android.content.Context;

/**
 * The editor's name for {@link EventLogger}: logs a named event with a value.
 */
public class AnalyticsUtils {

    public static void logEvent(Context context, String event, String value) {
        EventLogger.logEvent(context, event, value);
    }
}
