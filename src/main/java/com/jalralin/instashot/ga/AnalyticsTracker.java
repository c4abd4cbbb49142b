package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Save-page events: a save error code and a cancel at some progress.
 */
public class AnalyticsTracker {

    public static void trackSaveError(int errorCode) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "SaveVideo", "SaveError", String.valueOf(errorCode));
    }

    public static void trackCancelSaving(int progress) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "SaveVideo", "CancelSaving", String.valueOf(progress));
    }
}
