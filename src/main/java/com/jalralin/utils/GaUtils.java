package com.jalralin.utils;

import android.content.Context;

/**
 * The editor's name for {@link AnalyticsLogger#logEvent}.
 */
public class GaUtils {

    public static void sendEvent(Context context, String category, String action, String label) {
        AnalyticsLogger.logEvent(context, category, action, label);
    }
}
