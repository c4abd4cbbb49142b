/*
 * Uncaught-exception handler that reports a crash, then decides whether to pass it to the handler
 * that was the default when this one was built. On each crash it turns analytics off if the stack
 * shows analytics frames, reports through ReportUtils and EventTracker, disables AppLog and sends
 * an error log. Ignorable exceptions, and those whose cause is a FIPS-mode link error, are sent as
 * non-fatal and not forwarded; every other exception is sent as fatal and handed to the saved
 * default handler.
 */
package com.jalralin.utils;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.data.AppPreferences;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private boolean crashReported = false;
	private boolean analyticsReported = false;

	public CrashHandler(Context context) {
		this.context = context.getApplicationContext();
		// Captured at construction, so this is whatever default was set before this handler is
		// installed; it is the only place crashes are forwarded to.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// GA导致的Crash，则关闭GA

		if (!AppPreferences.isNoGA(context)) {
			// Checked only while analytics are still on; this handler only ever sets the
			// preference to true.
			if (isAnalyticsCrash(ex)) {
				AppPreferences.setNoGA(context, true);
			}
		}

		ReportUtils.report(context, thread.getName(), ex, true);
		EventTracker.trackEvent(context, "Crash", "Captured", ex.getMessage());

		AppLog.setLogEnabled(false);

		if(ExceptionClassifier.isIgnorable(ex)) {
			ErrorLogReporter.sendErrorLogAsync(context, ex, false,
					null, false);
		}
        else {
            // Only the direct cause is inspected, not the exception itself or any deeper cause.
            if(ex.getCause() != null && isFipsModeError(ex.getCause())) {
                // fips模式不可处理错误
                ErrorLogReporter.sendErrorLogAsync(context, ex, false,
                        null, false);
            }
            else {
                ErrorLogReporter.sendErrorLogAsync(context, ex, true, null, false);
                defaultHandler.uncaughtException(thread, ex);
            }
        }
	}

    /**
     * 检查是否是OpenSSLProvider.checkFipsMode抛出的UnsatisfiedLinkError
     */
    private boolean isFipsModeError(Throwable ex) {
        boolean bIsFips = false;
        StackTraceElement[] trace = ex.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        if(null != ex.getClass())
        {
            stringBuilder.append(ex.getClass().getName());
        }

        // This is an exact class-name match, so subclasses of UnsatisfiedLinkError do not qualify.
        if(stringBuilder.toString().equals("java.lang.UnsatisfiedLinkError"))
        {
            for (StackTraceElement elem : trace) {
                // checkFipsMode是方法名，需与类名拼接后匹配
                if((elem.getClassName() + "." + elem.getMethodName()).contains("com.android.org.conscrypt.OpenSSLProvider.checkFipsMode"))
                {
                    bIsFips = true;
                    break;
                }
            }
        }

        return bIsFips;
    }

	/**
	 * 检查是否是GA导致的Crash
	 */
	private boolean isAnalyticsCrash(Throwable ex) {
		StackTraceElement[] trace = ex.getStackTrace();
		StringBuilder stringBuilder = new StringBuilder();

		if (null != ex.getClass()) {
			stringBuilder.append(ex.getClass().getName());
		}
		for (StackTraceElement elem : trace) {
			// A substring match on each frame's class name, so a single frame from a class under
			// that package makes the whole crash count.
			if (elem.getClassName().contains("com.google.android.gms.analytics")) {
				return true;
			}
		}

		return false;
	}
}
