package com.jalralin.utils;

import android.content.Context;

/**
 * Reports a named event of the media tools to the analytics tracker.
 */
public class AnalyticsUtils {
    public static final String EVENT_CONVERT_FAILED = "ConvertAudioFailed";

    public static void report(Context context, String event) {
        AnalyticsLogger.logEvent(context, event, "", "");
    }
}
