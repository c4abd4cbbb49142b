/* Stand-in for the Play Billing 1.x client (com.android.billingclient.api.BillingClient): there is no
   store on this host, so it answers unpaid, always: no purchases are owned, no product details are
   known and every purchase flow fails with BILLING_UNAVAILABLE. Nothing in the program fills its
   owned purchases or product details; only test code does. Answers arrive on the main thread. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Client of the billing service. */
public class BillingClient {
    /** Kinds of product. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Response codes. */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Owned purchases by product kind: none here. */
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    /** Product details by product kind: none here. */
    private static final Map<String, List<SkuDetails>> skuDetails = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The known details of the asked products of this kind: none, none here. */
    private static synchronized List<SkuDetails> knownSkuDetails(String skuType, List<String> skus) {
        List<SkuDetails> known = new ArrayList<>();
        List<SkuDetails> details = skuDetails.get(skuType);
        if (details != null && skus != null) {
            for (SkuDetails detail : details) {
                if (skus.contains(detail.getSku())) {
                    known.add(detail);
                }
            }
        }
        return known;
    }

    private static synchronized List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> purchases = ownedPurchases.get(skuType);
        return purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Builds a client; setListener is required. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects; the listener hears OK. */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** No product details are known here: OK with an empty list (SERVICE_DISCONNECTED before connecting). */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = knownSkuDetails(params.getSkuType(), params.getSkusList());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(code, code == BillingResponse.OK ? details : null);
            }
        });
    }

    /** The owned purchases of this kind: none. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, ownedPurchases(skuType));
    }

    /**
     * Nothing can be bought here: the listener hears BILLING_UNAVAILABLE, which is also returned.
     * Only a purchase already owned for this product comes back as bought (OK).
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase owned = null;
        for (Purchase purchase : ownedPurchases(params.getSkuType())) {
            if (purchase.getSku().equals(params.getSku())) {
                owned = purchase;
            }
        }
        final int code = owned != null ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        final List<Purchase> purchases = owned != null ? Collections.singletonList(owned) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return code;
    }
}
