package com.jalralin.utils;

import android.os.SystemClock;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.store.billing.PurchasePrefs;

/**
 * The app-wide guard against repeated taps: a tap counts as too fast when it comes within the
 * interval (500 ms unless given) after the last tap that was let through; taps that are let
 * through restart the interval. One last-tap time is shared by every guard. It also answers
 * whether the user has Pro.
 */
public class AppSettings {
    private static final long DEFAULT_INTERVAL_MS = 500L;
    private static final AppSettings sDefault = new AppSettings(DEFAULT_INTERVAL_MS);
    private static long sLastClickTime;

    private final long intervalMs;

    private AppSettings(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public static AppSettings getInstance() {
        return sDefault;
    }

    public static AppSettings get() {
        return sDefault;
    }

    public static AppSettings getInstance(long intervalMs) {
        return new AppSettings(intervalMs);
    }

    public static AppSettings withInterval(long intervalMs) {
        return new AppSettings(intervalMs);
    }

    public static AppSettings getClickGuard(long intervalMs) {
        return new AppSettings(intervalMs);
    }

    /**
     * True when this tap follows the last one let through within the interval (and is dropped).
     */
    public boolean isFastClick() {
        synchronized (AppSettings.class) {
            long now = SystemClock.elapsedRealtime();
            if (sLastClickTime != 0 && now - sLastClickTime < intervalMs) {
                return true;
            }
            sLastClickTime = now;
            return false;
        }
    }

    public boolean isClickTooFast() {
        return isFastClick();
    }

    public boolean isRapid() {
        return isFastClick();
    }

    public boolean isBusy() {
        return isFastClick();
    }

    public boolean isLocked() {
        return isFastClick();
    }

    public boolean isEnabled() {
        return isFastClick();
    }

    public boolean isClickLocked() {
        return isFastClick();
    }

    public boolean isRestricted() {
        return isFastClick();
    }

    public boolean isPro() {
        return PurchasePrefs.isProSubscribed(InstashotApplication.getAppContext());
    }

    public boolean isProUser() {
        return isPro();
    }
}
