/*
 * Records preview player start-up under category "VideoPreview": a start with an empty label, then
 * success or failure labelled with elapsed milliseconds, or an error message.
 */
package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Preview player start-up events: start, success or failure with the time taken, errors.
 */
public class PreviewAnalytics {

    public static void onInitStart() {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoPreview", "InitStart", "");
    }

    public static void onInitSucceeded(long elapsedMs) {
        // Elapsed time becomes decimal text, for example 850 gives "850".
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoPreview", "InitSucceeded", String.valueOf(elapsedMs));
    }

    public static void onInitFailed(long elapsedMs) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoPreview", "InitFailed", String.valueOf(elapsedMs));
    }

    public static void onInitError(String message) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoPreview", "InitError", message);
    }
}
