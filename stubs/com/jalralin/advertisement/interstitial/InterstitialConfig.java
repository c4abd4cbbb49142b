/* Stand-in for the ad library's com.jalralin.advertisement.interstitial.InterstitialConfig: no
   full-screen ad is ever enabled or due. */
package com.jalralin.advertisement.interstitial;

import android.content.Context;

/** Full-screen ad settings; every ad is off. */
public class InterstitialConfig {
    private InterstitialConfig() {
    }

    public static InterstitialConfig getConfig(Context context, int type) {
        return new InterstitialConfig();
    }

    public boolean isPhotoEnabled() {
        return false;
    }

    /** Whether the video ad is due now; never. */
    public static boolean shouldShowVideoAdAndReset(Context context) {
        return false;
    }
}
