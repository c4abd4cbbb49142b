package com.jalralin.instashot.store.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The purchase state kept on the device, in its own SharedPreferences: whether Pro is owned
 * (written by PurchaseSyncTask from the store's purchases), one flag per store element or product
 * (an element's unlock flag: true or absent = still locked), and the prices and subscription
 * periods the store reported last. Nothing is owned until a purchase is recorded.
 */
public class PurchasePrefs {
    private static final String PREFS_NAME = "purchase_prefs";
    private static final String KEY_PRO_SUBSCRIBED = "SubscribePro";
    private static final String KEY_REMOVE_ADS = "RemoveAds";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once a permanent Pro purchase or a Pro subscription was recorded.
     */
    public static boolean isProSubscribed(Context context) {
        return getPrefs(context).getBoolean(KEY_PRO_SUBSCRIBED, false);
    }

    static void setProSubscribed(Context context, boolean subscribed) {
        getPrefs(context).edit().putBoolean(KEY_PRO_SUBSCRIBED, subscribed).apply();
    }

    /**
     * Pro under the name the transition panel uses.
     */
    public static boolean isPurchased(Context context) {
        return isProSubscribed(context);
    }

    public static boolean isRemoveAdsPurchased(Context context) {
        return getPrefs(context).getBoolean(KEY_REMOVE_ADS, false);
    }

    /**
     * The flag of a store element; absent means true (still locked).
     */
    public static boolean getFlag(Context context, String id) {
        return getPrefs(context).getBoolean(id, true);
    }

    /**
     * The same flag, read as false when it was never set.
     */
    public static boolean getFlagDefaultFalse(Context context, String id) {
        return getPrefs(context).getBoolean(id, false);
    }

    public static void setFlag(Context context, String id, boolean value) {
        getPrefs(context).edit().putBoolean(id, value).apply();
    }

    public static void setFlagValue(Context context, String id, boolean value) {
        setFlag(context, id, value);
    }

    public static void setPrice(Context context, String sku, String price) {
        getPrefs(context).edit().putString("price_" + sku, price).apply();
    }

    public static void setSubscriptionPeriod(Context context, String sku, String period) {
        getPrefs(context).edit().putString("period_" + sku, period).apply();
    }
}
