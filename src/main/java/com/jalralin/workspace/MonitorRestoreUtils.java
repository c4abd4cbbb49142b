/*
 * Keeps the single crash footprint in preferences current as screens are entered and left,
 * overwriting the previous record each time.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.ga.WorkspaceTracker;

public class MonitorRestoreUtils {
    public static CrashFootprint getCrashFootprint(Context context) {
        return CrashFootprint.parse(AppPreferences.getCrashFootprint(context));
    }

    public static void recordCrashFootprint(Context context, int versionCode, String activity, boolean status) {
        final CrashFootprint record = getCrashFootprint(context);
        // A leave event for a different screen is ignored while the saved record says another
        // screen is entered, so entering screen A and then leaving screen B keeps A as the
        // footprint.
        if (record != null && record.getInScreen() && !status &&
                !TextUtils.equals(record.getScreen(), activity)) {
            return;
        }

        CrashFootprint crashFootprint = new CrashFootprint();
        crashFootprint.setScreen(activity);
        crashFootprint.setInScreen(status);
        crashFootprint.setVersionCode(versionCode);
        crashFootprint.setPid(Process.myPid());

        WorkspaceTracker.trackCrashFootprint(activity, status);
        AppPreferences.setCrashFootprint(context, crashFootprint.toString());
        AppLog.logError("MonitorRestoreUtils", "setCrashScreenFootprint=" + crashFootprint.toString());
    }

}
