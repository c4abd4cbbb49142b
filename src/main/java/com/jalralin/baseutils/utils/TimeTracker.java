package com.jalralin.baseutils.utils;

import android.os.SystemClock;

/**
 * Measures how long a named step takes and logs it when the step ends.
 */
public class TimeTracker {
    private static final TimeTracker sInstance = new TimeTracker();

    private String name;
    private long startMs = -1;

    public static TimeTracker getInstance() {
        return sInstance;
    }

    public synchronized void begin(String name) {
        this.name = name;
        this.startMs = SystemClock.elapsedRealtime();
    }

    /**
     * Logs the time since begin; does nothing when no step was begun.
     */
    public synchronized void end() {
        if (startMs < 0) {
            return;
        }
        AppLog.logDebug("TimeTracker", name + ": " + (SystemClock.elapsedRealtime() - startMs) + " ms");
        startMs = -1;
    }
}
