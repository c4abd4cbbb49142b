package com.jalralin.utils;

import android.content.Context;
import android.util.Log;

import com.jalralin.baseutils.utils.EventTracker;

/**
 * The app's analytics front: events (plain, info, custom, tagged, page and the rest) and caught
 * exceptions all go to the event tracker as category, action and label.
 */
public class AnalyticsLogger {

    public static EventTracker getTracker() {
        return EventTracker.getInstance();
    }

    public static void logEvent(Context context, String category, String action, String label) {
        EventTracker.trackEvent(context, category, action, label);
    }

    public static void logInfoEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public static void logCustomEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public static void logTaggedEvent(Context context, String tag, String action, String label) {
        logEvent(context, tag, action, label);
    }

    public static void logPageEvent(Context context, String page, String action, String label) {
        logEvent(context, page, action, label);
    }

    public static void logFirebaseEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    /**
     * A caught exception, logged as an "Exception" event with its description and stack trace.
     */
    public static void logException(Context context, String description, Throwable throwable, boolean fatal) {
        logEvent(context, fatal ? "FatalException" : "Exception", description, Log.getStackTraceString(throwable));
    }

    /**
     * A crash on the named thread; isSDK tells a crash inside a library from one in the app.
     */
    public static void reportCrash(Context context, String threadName, Throwable throwable, boolean isSDK) {
        logException(context, (isSDK ? "SDK/" : "App/") + threadName, throwable, true);
    }
}
