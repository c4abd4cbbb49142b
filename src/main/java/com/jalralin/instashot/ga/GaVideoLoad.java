package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * A video that the editor failed to load, by error name.
 */
public class GaVideoLoad {

    public static void logFailure(String errorName) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "VideoLoad", "Failed", errorName);
    }
}
