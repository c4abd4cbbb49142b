/*
 * Thin wrappers: openLink passes the link to AppUtils' Play Store opener, and isAvailable returns
 * true for any context.
 */
package com.jalralin.utils;

import android.content.Context;

public class ContextHelper {

    public static void openLink(Context context, String link) {
        AppUtils.openAppInPlayStore(context, link);
    }

    public static boolean isAvailable(Context context) {
        return true;
    }
}
