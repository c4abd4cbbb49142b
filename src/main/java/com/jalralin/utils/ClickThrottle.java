/*
 * Wraps an AppSettings tap guard, either the shared 500 ms default or one with its own interval,
 * and both query methods run the same check.
 */
package com.jalralin.utils;

/**
 * The editor's name for the tap guard of {@link AppSettings}.
 */
public class ClickThrottle {
    private final AppSettings guard;

    private ClickThrottle(AppSettings guard) {
        this.guard = guard;
    }

    public static ClickThrottle create() {
        return new ClickThrottle(AppSettings.getInstance());
    }

    public static ClickThrottle create(long intervalMs) {
        // The new guard has its own interval but still shares the last-tap time with every other
        // guard.
        return new ClickThrottle(AppSettings.withInterval(intervalMs));
    }

    public boolean isThrottled() {
        return guard.isFastClick();
    }

    public boolean isClickTooFast() {
        return guard.isFastClick();
    }
}
