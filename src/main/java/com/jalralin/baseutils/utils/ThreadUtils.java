package com.jalralin.baseutils.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one shared main-looper handler.
 */
public class ThreadUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        sMainHandler.postDelayed(runnable, delayMs);
    }

    public static void removeCallbacks(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMs) {
        postDelayed(runnable, delayMs);
    }
}
