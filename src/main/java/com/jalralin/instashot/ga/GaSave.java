/*
 * Records editor save events under "SaveVideo": a start event with an empty label, a numeric
 * failure code, or a free-text message.
 */
package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Editor save events: start, failure code and error message.
 */
public class GaSave {

    public static void onSaveStart() {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "SaveVideo", "Start", "");
    }

    public static void onSaveFailed(int errorCode) {
        // The code becomes its decimal text, so -3 is sent as "-3".
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "SaveVideo", "Failed", String.valueOf(errorCode));
    }

    public static void onSaveError(String message) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "SaveVideo", "Error", message);
    }
}
