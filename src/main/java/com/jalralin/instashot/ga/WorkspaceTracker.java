/*
 * Records draft events under category "Workspace". Open and save actions carry a Video or Image
 * suffix and the numeric result as label. Footprint actions carry a true or false label.
 */
package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Draft (workspace) events: open and save results, the crash footprint and its JSON handling.
 */
public class WorkspaceTracker {

    public static void trackOpenWorkspace(boolean isVideo, int result) {
        // For example, isVideo true with result 0 gives action "Open/Video" and label "0".
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Workspace", "Open/" + (isVideo ? "Video" : "Image"), String.valueOf(result));
    }

    public static void trackSaveWorkspace(boolean isVideo, int result) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Workspace", "Save/" + (isVideo ? "Video" : "Image"), String.valueOf(result));
    }

    public static void trackCrashFootprint(String screen, boolean inScreen) {
        // The screen name is built into the action; inScreen becomes "true" or "false".
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Workspace", "CrashFootprint/" + screen, String.valueOf(inScreen));
    }

    public static void trackFootprintFormat(boolean success) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Workspace", "FootprintFormat", String.valueOf(success));
    }

    public static void trackFootprintParse(boolean success) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Workspace", "FootprintParse", String.valueOf(success));
    }
}
