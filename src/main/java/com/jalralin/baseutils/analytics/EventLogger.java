package com.jalralin.baseutils.analytics;

import android.content.Context;

import com.jalralin.baseutils.utils.EventTracker;

/**
 * Logs a named event, with an optional value, to the analytics tracker.
 */
public class EventLogger {

    public static void logEvent(Context context, String event) {
        logEvent(context, event, "");
    }

    public static void logEvent(Context context, String event, String value) {
        EventTracker.trackEvent(context, event, value, "");
    }
}
