/*
 * Sends native video-engine failures to analytics under the video_engine category, the two methods
 * differing only in the action name, with the message as label.
 */
package com.jalralin.instashot.videoengine.report;

import com.jalralin.instashot.InstashotApplication;

import analytics.AnalyticsService;

/**
 * Reports failures of the native video engine to analytics.
 */
public class ErrorReporter {

    public static void reportVideoInfoFailure(String message) {
        AnalyticsService.logEvent(InstashotApplication.getAppContext(), "video_engine", "video_info_failure", message);
    }

    public static void reportNativeError(String message) {
        AnalyticsService.logEvent(InstashotApplication.getAppContext(), "video_engine", "native_error", message);
    }
}
