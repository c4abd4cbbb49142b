/*
 * Records Pro page events with EventTracker in category "Pro", one action per step, and the
 * opening place as the label.
 */
package com.jalralin.instashot.ga;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.InstashotApplication;

/**
 * Pro page events, each with the place the page was opened from.
 */
public class GaLogger {

    public static void logProShow(String source) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Pro", "Show", source);
    }

    /**
     * Action "SubscribeStart", for example with label "Home" when source is "Home".
     */
    public static void logSubscribeStart(String source) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Pro", "SubscribeStart", source);
    }

    public static void logPurchaseSuccess(String source) {
        EventTracker.trackEvent(InstashotApplication.getAppContext(), "Pro", "PurchaseSuccess", source);
    }
}
