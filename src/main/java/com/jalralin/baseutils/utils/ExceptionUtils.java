package com.jalralin.baseutils.utils;

import com.jalralin.utils.AppUtils;

/**
 * The full stack trace of a throwable as text (AppUtils.getStackTraceString).
 */
public class ExceptionUtils {

    public static String getStackTraceString(Throwable throwable) {
        return AppUtils.getStackTraceString(throwable);
    }
}
