package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Logs a plain event path such as "Camera/Photo".
 */
public class AnalyticsTracker2 {

    public static void trackEvent(String event) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), event, "", "");
    }
}
