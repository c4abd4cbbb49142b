/*
 * From Android P on, gives WebView a separate data directory in every process except the one whose
 * name equals the package name. P does not allow processes to share a WebView data directory, and
 * the suffix must be set before the process creates a WebView. Any throwable is printed, then
 * reported to Crashlytics and AppLog wrapped in WebViewFixedException. The current process name
 * comes from matching this process's pid against the running process list.
 */
package com.jalralin.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.exception.WebViewFixedException;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class WebViewUtils {

    @SuppressLint("NewApi")
    public static void setWebViewDataSuffix(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getCurrentProcessName(context);
                // The main process keeps the default directory, while any other process uses its
                // own process name as the suffix.
                if (!context.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            reportWebViewException(throwable);
        }
    }

    private static void reportWebViewException(Throwable throwable) {
        // Reporting has its own catch, so a failure inside Crashlytics or AppLog cannot escape
        // setWebViewDataSuffix.
        try {
            WebViewFixedException e = new WebViewFixedException("setDataDirectorySuffix exception", throwable);
            Crashlytics.logException(e);
            AppLog.logErrorWithThrowable("WebViewUtils", e.getMessage(), throwable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A null context, or no entry with this pid, gives null.
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }
}
