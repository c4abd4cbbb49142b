/*
 * Crash reporting is delegated to AnalyticsLogger, while log lines go into two static buffers that
 * appendLog fills with "|"-separated entries and getLog reads. The buffers exist only after init.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;

/**
 * 报告工具类
 * <p>
 * 在内存中缓存关键log，并上报崩溃信息。
 * </p>
 */
public class ReportUtils {
    private static StringBuilder recentLog; // 最近的log，最多保留8192个字符
    private static StringBuilder fullLog; // 完整的log，最多保留32768个字符

    public static String getLog() {
        // Returns the longer buffer only, or an empty string before init.
        return fullLog != null ? fullLog.toString() : "";
    }

    /**
     * Must run before appendLog, which drops everything until then. Calling it again discards both
     * logs.
     */
    public static void init(Context context, boolean isSDK) {
        // Both arguments are ignored.
        recentLog = new StringBuilder();
        fullLog = new StringBuilder();
    }

    public static void report(Context context, String threadName, Throwable throwable, boolean isSDK) {
        AnalyticsLogger.reportCrash(context, threadName, throwable, isSDK);
    }

    /**
     * The names other screens use for appendLog.
     */
    public static void append(String log) {
        appendLog(log);
    }

    public static void log(String log) {
        appendLog(log);
    }

    public static void logEvent(String log) {
        appendLog(log);
    }

    /**
     * 追加log到缓存中，超出长度时丢弃最早的内容
     */
    public static void appendLog(String log) {
        // Checked without the lock; before init, messages are dropped and are not even sent to
        // AppLog.
        if (recentLog == null) {
            return;
        }
        AppLog.logError("ReportUtils", log);

        synchronized (ReportUtils.class) {
            recentLog.append(log).append("|");
            // Trimming keeps the newest characters and can cut an entry mid-text: a buffer at 8190
            // characters that gets "abcd|" appended reaches 8195 and loses its first 3.
            if (recentLog.length() > 8192) {
                recentLog.delete(0, recentLog.length() - 8192);
            }
            fullLog.append(log).append("|");
            if (fullLog.length() > 32768) {
                fullLog.delete(0, fullLog.length() - 32768);
            }
        }
    }
}
