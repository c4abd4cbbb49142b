package com.jalralin.instashot.tracker;

import android.app.Activity;

import com.jalralin.baseutils.utils.EventTracker;

/**
 * Records a screen coming into view or leaving it, by its name.
 */
public class PageTracker {

    public static void trackPage(Activity activity, String pageName, boolean inScreen) {
        EventTracker.trackEvent(activity, "Page", pageName, inScreen ? "Enter" : "Leave");
    }
}
