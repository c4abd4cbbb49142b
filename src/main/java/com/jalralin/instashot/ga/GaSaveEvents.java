package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Why a save could not start (missing sources, no space ...).
 */
public class GaSaveEvents {

    public static void logFailure(String reason) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "SaveVideo", reason, "");
    }
}
