package com.jalralin.utils;

/**
 * Key steps kept in the in-memory report log ({@link ReportUtils}).
 */
public class TraceLog {

    public static void log(String message) {
        ReportUtils.appendLog(message);
    }
}
