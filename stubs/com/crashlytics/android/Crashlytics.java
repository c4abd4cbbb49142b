/* Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): no crash reports are sent; logged
   lines and exceptions go to the device log (android.util.Log). */
package com.crashlytics.android;

import android.util.Log;

/** Crash-report logging, written to the log. */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Logs a handled exception. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    /** Logs a line. */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
