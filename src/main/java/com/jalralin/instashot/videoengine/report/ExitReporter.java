package com.jalralin.instashot.videoengine.report;

import com.jalralin.instashot.InstashotApplication;

import analytics.AnalyticsService;

/**
 * Reports an exit of the native video engine to analytics, with the text cached at that time.
 */
public class ExitReporter {

    public static void reportExit(String info) {
        AnalyticsService.logEvent(InstashotApplication.getAppContext(), "video_engine", "exit", info);
    }
}
