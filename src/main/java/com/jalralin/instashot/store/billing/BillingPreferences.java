package com.jalralin.instashot.store.billing;

import android.content.Context;

/**
 * The Pro state under the name the editor and the ratio panel use; PurchasePrefs keeps it.
 */
public class BillingPreferences {

    public static boolean isPro(Context context) {
        return PurchasePrefs.isProSubscribed(context);
    }
}
