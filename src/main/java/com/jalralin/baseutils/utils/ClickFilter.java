package com.jalralin.baseutils.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated clicks of one control: a click is allowed unless it follows the last allowed
 * click with the same key within 500 ms. The key names the control, so a tap that a view's own
 * guard (AppSettings) let through is not dropped again here.
 */
public class ClickFilter {
    private static final long INTERVAL_MS = 500L;
    private static final Map<String, Long> sLastClickTimes = new HashMap<>();

    public static boolean isClickAllowed(String key) {
        synchronized (sLastClickTimes) {
            long now = SystemClock.elapsedRealtime();
            Long last = sLastClickTimes.get(key);
            if (last != null && now - last < INTERVAL_MS) {
                AppLog.logDebug("ClickFilter", "click dropped: " + key);
                return false;
            }
            sLastClickTimes.put(key, now);
            return true;
        }
    }
}
