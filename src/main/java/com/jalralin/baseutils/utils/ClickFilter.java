package com.jalralin.baseutils.utils;

import com.jalralin.utils.AppSettings;

/**
 * Drops repeated clicks: a click is allowed unless it follows the last allowed one too soon
 * (the app-wide throttle of {@link AppSettings}). The key names the clicked control in logs.
 */
public class ClickFilter {

    public static boolean isClickAllowed(String key) {
        boolean allowed = !AppSettings.getInstance().isFastClick();
        if (!allowed) {
            AppLog.logDebug("ClickFilter", "click dropped: " + key);
        }
        return allowed;
    }
}
