package com.jalralin.baseutils.utils;

import com.jalralin.utils.ReportUtils;

/**
 * The recent key steps of the app (the report log), added to error reports.
 */
public class TrackerInfo {

    public static String getTrackerInfo() {
        return ReportUtils.getLog();
    }
}
