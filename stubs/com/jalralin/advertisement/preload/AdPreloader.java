/* Stand-in for the ad library's com.jalralin.advertisement.preload.AdPreloader: there are no ads on
   this host, so nothing is preloaded. */
package com.jalralin.advertisement.preload;

import android.content.Context;
import android.util.Log;

/** Ad preloading; loads nothing. */
public class AdPreloader {
    private AdPreloader() {
    }

    public static void preload(Context context, int adType) {
        Log.i("AdPreloader", "no ad to preload, type " + adType);
    }
}
