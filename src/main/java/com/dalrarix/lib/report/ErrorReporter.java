/*
 * Keeps one lazily created, process-wide reporter that stores an app tag and accepts error and
 * event reports. reportEvent passes its five arguments unchanged to sendEvent, so both entry
 * points take the same category, action, label and value.
 */
package com.dalrarix.lib.report;

import android.content.Context;

public class ErrorReporter {
    private static ErrorReporter instance;
    private String appTag;

    private ErrorReporter() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ErrorReporter getInstance() {
        if (instance == null) instance = new ErrorReporter();
        return instance;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;

    }

    public void reportError(Context context, String methodName, Throwable e, boolean fatal) {
    }

    /**
     * 报告一个事件
     */
    public void reportEvent(Context context, String category, String action, String label, Long value) {
        sendEvent(context, category, action, label, value);
    }

    public void sendEvent(Context context, String category, String action, String label, Long value) {
    }
}
