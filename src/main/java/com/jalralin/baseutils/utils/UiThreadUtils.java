package com.jalralin.baseutils.utils;

/**
 * The editor's name for {@link ThreadUtils#postDelayed}.
 */
public class UiThreadUtils {

    public static void postDelayed(Runnable runnable, long delayMs) {
        ThreadUtils.postDelayed(runnable, delayMs);
    }
}
