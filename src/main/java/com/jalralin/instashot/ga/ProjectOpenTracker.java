package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * The result of opening a project profile: whether it was a video project, and the result code.
 */
public class ProjectOpenTracker {

    public static void trackOpenResult(boolean isVideo, int result) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Workspace", "OpenProfile/" + (isVideo ? "Video" : "Image"), String.valueOf(result));
    }
}
