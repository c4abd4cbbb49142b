package com.jalralin.baseutils.utils;

import android.content.Context;

import analytics.AnalyticsService;

/**
 * The one place the project's analytics wrappers hand their events to: each event goes to the
 * analytics service as category, action and label.
 */
public class EventTracker {
    private static final EventTracker sTracker = new EventTracker();

    public static EventTracker getInstance() {
        return sTracker;
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        AnalyticsService.logEvent(context, category, action, label);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label);
    }

    public static void trackError(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label);
    }
}
