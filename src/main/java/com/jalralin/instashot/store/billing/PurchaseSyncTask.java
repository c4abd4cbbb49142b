package com.jalralin.instashot.store.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Writes the purchases the store reported into PurchasePrefs: Pro is owned when they hold the
 * permanent Pro product or one of the Pro subscriptions. A null list (the query or the purchase
 * failed) changes nothing.
 */
public class PurchaseSyncTask implements Runnable {
    private static final String[] PRO_SKUS = {
            "videoeditor.videomaker.videoeditorforyoutubf.pro",
            "videoeditor.videomaker.videoeditorforyoutubf.month",
            "videoeditor.videomaker.videoeditorforyoutubf.year"};

    private final Context context;
    private final List<Purchase> purchases;

    public PurchaseSyncTask(Context context, List<Purchase> purchases) {
        this.context = context;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        if (purchases == null) {
            return;
        }
        boolean pro = false;
        for (Purchase purchase : purchases) {
            for (String sku : PRO_SKUS) {
                if (sku.equals(purchase.getSku())) {
                    pro = true;
                }
            }
        }
        PurchasePrefs.setProSubscribed(context, pro);
    }
}
