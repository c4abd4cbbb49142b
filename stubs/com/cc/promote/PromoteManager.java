/* Stand-in for the promotion library's com.cc.promote.PromoteManager (cross-promotion of other apps,
   an ad service): keeps the settings it is given, fetches nothing and promotes nothing. */
package com.cc.promote;

import android.content.Context;
import android.util.Log;

/** Promotion set-up; no promotion is ever loaded or shown. */
public class PromoteManager {
    private static final String TAG = "PromoteManager";
    private static String configUrl;
    private static String cacheDir;

    private PromoteManager() {
    }

    /** Records where the promotion list would come from and be cached. */
    public static void init(Context context, String url, String cacheDirectory) {
        configUrl = url;
        cacheDir = cacheDirectory;
        Log.i(TAG, "init: promotions are not loaded (url " + configUrl + ", cache " + cacheDir + ")");
    }
}
