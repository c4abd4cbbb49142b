package com.jalralin.baseutils.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.jalralin.baseutils.AppConfig;

/**
 * Memory figures in MB: the app's heap (total, max, free) and the per-app memory class.
 */
public class MemoryInfo {

    /**
     * The memory class of the device in MB (ActivityManager.getMemoryClass).
     */
    public static int getMemoryClass() {
        Context context = AppConfig.getInstance().getContext();
        ActivityManager manager = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        if (manager == null) {
            return (int) getMaxMemory();
        }
        return manager.getMemoryClass();
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory() / 1048576L;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory() / 1048576L;
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory() / 1048576L;
    }
}
