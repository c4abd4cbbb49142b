/* Stand-in for the ad library's com.jalralin.advertisement.interstitial.InterstitialAdManager: no
   full-screen ad is ever ready, so none is shown. */
package com.jalralin.advertisement.interstitial;

/** Full-screen ads; none is shown. */
public class InterstitialAdManager {
    private InterstitialAdManager() {
    }

    /** Shows the ad of this type if one is ready; none ever is, so false. */
    public static boolean showAd(int adType, Object listener) {
        return false;
    }
}
