package com.jalralin.instashot.videoengine.report;

import com.jalralin.instashot.InstashotApplication;

import analytics.AnalyticsService;

/**
 * Reports the outcome of the encoder probe to analytics: the result, the smallest size and how
 * long the probe took.
 */
public class Encode8Report {

    public static void report(String result, String size, long duration) {
        AnalyticsService.logEvent(InstashotApplication.getAppContext(), "encode_probe", result, size + ", " + duration);
    }
}
