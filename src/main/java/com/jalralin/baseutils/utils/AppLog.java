/*
 * Routes log messages to two sinks: a Crashlytics breadcrumb with a timestamp, and the Mars xlog
 * file appender when its native library loaded. The static initializer records whether the library
 * loaded, and every xlog call checks that flag, so the class works on devices without it. All the
 * level-specific helpers, including the varargs and throwable variants, build one message string
 * and end in writeLog. openAppender must run before xlog calls can write to files, and flushLog or
 * setLogEnabled push buffered entries out.
 */
package com.jalralin.baseutils.utils;

import android.text.format.Time;
import android.util.Log;

import com.tencent.mars.xlog.Xlog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("ALL")
public class AppLog {

    /**
     * Set once by the static initializer and read before every xlog call; false means only the
     * Crashlytics breadcrumb is written.
     */
    private static boolean isNativeLoaded;

    static {
        // Catching Throwable, which includes UnsatisfiedLinkError, keeps class loading from
        // failing when the native library is absent.
        try {
            System.loadLibrary("marsxlog");
            isNativeLoaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            isNativeLoaded = false;
        }
    }

    public static void openAppender(String logPath, String cachePath) {
        if (isNativeLoaded) {
            // Opens the file appender in logPath, turns off console echo and installs Xlog as the
            // backend of the Mars Log facade that writeLog calls; it does nothing when the library
            // did not load.
            Xlog.appenderOpen(2, 0, "", logPath, cachePath, 2, "");
            Xlog.setConsoleLogOpen(false);
            com.tencent.mars.xlog.Log.setLogImp(new Xlog());
        }
    }

    public static int logDebug(String filter, String message) {
        return writeLog(Log.DEBUG, filter, message);
    }

    public static int logInfo(String filter, String message) {
        return writeLog(Log.INFO, filter, message);
    }

    public static int logWarn(String filter, String message) {
        return writeLog(Log.WARN, filter, message);
    }

    public static int logWarnWithThrowable(String filter, String message, Throwable throwable) {
        StringBuilder formatMessageSb = new StringBuilder();
        // The stack trace goes on the line after the message, so the two arrive in the log as one
        // entry.
        formatMessageSb.append(message).append("\n")
                .append(android.util.Log.getStackTraceString(throwable));
        return writeLog(Log.WARN, filter, formatMessageSb.toString());
    }

    public static int logError(String filter, String message) {
        return writeLog(Log.ERROR, filter, message);
    }

    public static int logErrorWithThrowable(String filter, String message, Throwable throwable) {
        StringBuilder formatMessageSb = new StringBuilder();
        formatMessageSb.append(message).append("\n")
                .append(android.util.Log.getStackTraceString(throwable));
        return writeLog(Log.ERROR, filter, formatMessageSb.toString());
    }

    /**
     * The short names some callers use: d, i (or info), e and error are logDebug, logInfo,
     * logError and logErrorWithThrowable.
     */
    public static int d(String filter, String message) {
        return logDebug(filter, message);
    }

    public static int i(String filter, String message) {
        return logInfo(filter, message);
    }

    public static int e(String filter, String message) {
        return logError(filter, message);
    }

    public static int error(String filter, String message, Throwable throwable) {
        return logErrorWithThrowable(filter, message, throwable);
    }

    public static int info(String filter, String message) {
        return logInfo(filter, message);
    }

    public static void logDebugArgs(String filter, Object... args) {
        logWithLevel(filter, Log.DEBUG, null, args);
    }

    public static void logErrorArgs(String filter, Object... args) {
        logWithLevel(filter, Log.ERROR, null, args);
    }

    public static void logErrorWithArgs(String filter, Throwable throwable, Object... args) {
        logWithLevel(filter, Log.ERROR, throwable, args);
    }

    public static void logWithLevel(String filter, int level, Throwable throwable, Object... args) {
        String message;
        // A single argument with no throwable goes through String.valueOf, so a lone null gives
        // "null". Otherwise the arguments are joined with no separator, so ("size=", 3) gives
        // "size=3". A null args array gives an empty message plus any stack trace.
        if (throwable == null && args != null && args.length == 1) {
            message = String.valueOf(args[0]);
        } else {
            StringBuilder messageSb = new StringBuilder();
            if (args != null) {
                for (Object arg : args) {
                    messageSb.append(arg);
                }
            }
            if (throwable != null) {
                messageSb.append("\n");
                messageSb.append(android.util.Log.getStackTraceString(throwable));
            }
            message = messageSb.toString();
        }
        writeLog(level, filter, message);
    }

    /**
     * Returns -1 on both paths, so the return value says nothing about success.
     */
    public static int writeLog(int level, String filter, String message) {
        try {
            // The breadcrumb is sent before the native check, so Crashlytics gets every message
            // even without xlog; any failure there is printed and does not stop the file write.
            com.crashlytics.android.Crashlytics.log(currentTimestamp() + " " + filter + "-->" + message);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!isNativeLoaded) {
            return -1;
        }
        switch (level) {
            case Log.VERBOSE:
                com.tencent.mars.xlog.Log.v(filter, message);
                break;

            case Log.DEBUG:
                com.tencent.mars.xlog.Log.d(filter, message);
                break;

            case Log.INFO:
                com.tencent.mars.xlog.Log.i(filter, message);
                break;

            case Log.WARN:
                com.tencent.mars.xlog.Log.w(filter, message);
                break;

            case Log.ERROR:
                com.tencent.mars.xlog.Log.e(filter, message);
                break;

            // Levels outside VERBOSE to ERROR, such as Log.ASSERT, reach only Crashlytics.
            default:
                break;
        }
        return -1;
    }

    public static String currentTimestamp() {
        try {
            Time t = new Time();
            Calendar cal = Calendar.getInstance();
            cal.getTimeInMillis();
            t.set(cal.getTimeInMillis());
            // The milliseconds come from the same reading modulo 1000, padded to three digits, so
            // 7 ms gives ".007".
            return t.format("%Y-%m-%d %H:%M:%S") + "." + String.format("%03d", cal.getTimeInMillis() % 1000);
        } catch (Exception e) {
            // The fallback has no milliseconds part.
            long time = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            return formatter.format(new Date(time));
        }
    }


    public static void setLogEnabled(boolean enabled) {
        if (isNativeLoaded) {
            // The flag is passed straight to appenderFlush.
            com.tencent.mars.xlog.Log.appenderFlush(enabled);
        }
    }

    public static void flushLog() {
        if (isNativeLoaded) {
            com.tencent.mars.xlog.Log.appenderFlush(true);
        }
    }

    /**
     * flushLog under the save task's name.
     */
    public static void flush(boolean sync) {
        flushLog();
    }
}
