package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Import page events: the duration ranges of the original and of the cut clip.
 */
public class ImportAnalytics {

    public static void logOriginalDuration(String durationRange) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoImport", "OriginalDuration", durationRange);
    }

    public static void logCutDuration(String durationRange) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoImport", "CutDuration", durationRange);
    }
}
