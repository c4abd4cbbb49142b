/* Stand-in for the ad library's com.jalralin.advertisement.interstitial.AdType: the ad slot kinds. */
package com.jalralin.advertisement.interstitial;

/** Ad slot kinds. */
public final class AdType {
    /** The full-screen ad after a video is saved. */
    public static final int AD_TYPE_VIDEO_AFTER_SAVE = 1;

    private AdType() {
    }
}
