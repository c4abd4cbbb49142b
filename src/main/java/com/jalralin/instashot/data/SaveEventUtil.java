/*
 * Records video save outcomes as analytics events plus error-level log lines. Each outcome sends a
 * save_* event, and a matching video_save_redo event only when AppPreferences.isSendSaveRedoEvent
 * allows it. logSaveResult handles a result code passed in directly, while logSaveStatus works
 * from the stored app version and convert result. Both set the stored version to -1 once they log
 * an outcome, so a later logSaveStatus call finds no pending save from this version.
 */
package com.jalralin.instashot.data;

import android.content.Context;

import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.utils.AppUtils;

public class SaveEventUtil {

    public static void logSaveStart(Context context) {
        EventLogger.logEvent(context, "save_start");
        AppLog.logError("SaveEventUtil", "save_start");
    }

    public static void logSaveError(Context context) {
        EventLogger.logEvent(context, "save_error");
        AppLog.logError("SaveEventUtil", "save_error");
    }

    public static void logSaveCancel(Context context) {
        EventLogger.logEvent(context, "save_cancel");
        AppLog.logError("SaveEventUtil", "save_cancel");
    }

    public static void logSaveSuccess(Context context) {
        EventLogger.logEvent(context, "save_success");
        AppLog.logError("SaveEventUtil", "save_success");
    }

    public static void logSaveResult(Context context, int retval) {
        // 100 means success, 102 cancel and 101 error; any other value logs no outcome event but
        // still reaches the checks below.
        if (retval == 100) {
            logSaveSuccess(context);
            logRedoSuccess(context);
        }
        else if (retval == 102) {
            logSaveCancel(context);
            logRedoCancel(context);
        }
        else if (retval == 101) {
            logSaveError(context);
            logRedoError(context);
        }
        // Any result other than 100, unknown codes included, is reported when encoding is marked
        // finished.
        if (TrayServicePreferences.isFinishedEncoding(context) && retval != 100) {
            AppUtils.reportException("VideoSwitchToFfmpegMux");
        }

        // Runs for every result code, marking the save as handled.
        AppPreferences.setSaveVideoAppVersion(context, -1);
    }

    public static void logSaveStatus(Context context, boolean isCrashed) {
        int convertVersion = AppPreferences.getSaveVideoAppVersion(context);
        int convertResult = TrayServicePreferences.getConvertResult(context);
        // Only a save stored under the current app version is evaluated; a mismatch, such as the
        // cleared value -1, returns without changing anything.
        if (convertVersion != AppUtils.getVersionCode(context)) {
            return;
        }

        if (convertVersion != -1) {
            // A stored result of -100 counts as a cancel when isCrashed is true, otherwise as an
            // error that also reports FailedWithoutNotification.
            if (convertResult == -100) {
                if (isCrashed) {
                    logSaveCancel(context);
                    logRedoCancel(context);
                } else {
                    logSaveError(context);
                    logRedoError(context);
                    AppUtils.reportException("FailedWithoutNotification");
                }
            } else if (convertResult > 0) {
                logSaveSuccess(context);
                logRedoSuccess(context);
            } else {
                logSaveError(context);
                logRedoError(context);
            }
            AppPreferences.setSaveVideoAppVersion(context, -1);
        }
    }

    public static void logRedoStart(Context context) {
        // Every redo event is sent only while the preference allows it; otherwise nothing is
        // logged.
        if (AppPreferences.isSendSaveRedoEvent(context)) {
            EventLogger.logEvent(context, "video_save_redo", "start");
            AppLog.logError("SaveEventUtil", "start");
        }
    }

    public static void logRedoError(Context context) {
        if (AppPreferences.isSendSaveRedoEvent(context)) {
            EventLogger.logEvent(context, "video_save_redo", "error");
            AppLog.logError("SaveEventUtil", "error");
        }
    }

    public static void logRedoCancel(Context context) {
        if (AppPreferences.isSendSaveRedoEvent(context)) {
            EventLogger.logEvent(context, "video_save_redo", "cancel");
            AppLog.logError("SaveEventUtil", "cancel");
        }
    }

    public static void logRedoSuccess(Context context) {
        if (AppPreferences.isSendSaveRedoEvent(context)) {
            EventLogger.logEvent(context, "video_save_redo", "success");
            AppLog.logError("SaveEventUtil", "success");
        }
    }
}
