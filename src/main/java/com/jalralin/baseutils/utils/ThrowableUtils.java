package com.jalralin.baseutils.utils;

import com.jalralin.utils.AppUtils;

/**
 * The save task's name for AppUtils.getStackTraceString.
 */
public class ThrowableUtils {

    public static String getStackTrace(Throwable throwable) {
        return AppUtils.getStackTraceString(throwable);
    }
}
