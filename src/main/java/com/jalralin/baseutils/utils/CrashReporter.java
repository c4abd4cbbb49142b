package com.jalralin.baseutils.utils;

import android.content.Context;

import java.util.List;

/**
 * Sends an error report with the logs; the same as {@link ErrorLogReporter#sendErrorLogAsync}.
 */
public class CrashReporter {

    public static void report(Context context, Throwable throwable, boolean isCrash, List<String> cacheFiles, boolean sync) {
        ErrorLogReporter.sendErrorLogAsync(context, throwable, isCrash, cacheFiles, sync);
    }
}
