/*
 * Wraps a BillingClient so callers can ask for prices, start purchases and read owned products
 * without checking the connection first. Each public request becomes a Runnable passed to
 * executeRequest, which runs it at once when the client is ready or queues it and reconnects; the
 * setup callback then drains the queue. Results reach callers through the PurchasesUpdatedListener
 * given at construction, except prices, which go to the listener passed to querySkuDetails.
 * queryPurchases also writes the owned purchases into PurchasePrefs through PurchaseSyncTask
 * before reporting them.
 */
package com.jalralin.instashot.store.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalralin.baseutils.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the store's billing client for one screen: product prices, purchase flows and the
 * owned purchases. Purchase results and owned purchases reach the listener given at
 * construction. Requests made before the client is connected wait for the connection.
 */
public class BillingManager {
    private final Context context;
    private final BillingClient billingClient;
    private final PurchasesUpdatedListener listener;
    /**
     * Requests waiting for a connection, run in the order they were added once setup reports OK
     * and discarded by destroy.
     */
    private final List<Runnable> pendingRequests = new ArrayList<>();

    public BillingManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        // The same listener gets purchase-flow results from the client and the combined list from
        // queryPurchases.
        billingClient = BillingClient.newBuilder(context).setListener(listener).build();
        // The connection starts at once, so a request made right after construction is usually
        // queued rather than run.
        startConnection();
    }

    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                AppLog.logError("BillingManager", "onBillingSetupFinished, responseCode=" + responseCode);
                // On any other response the queue is kept; the next executeRequest reconnects, and
                // the earlier requests run along with it.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The queue is copied and cleared before anything runs, so a request that
                    // queues again adds to the new list instead of the one being iterated.
                    List<Runnable> requests = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();
                    for (Runnable request : requests) {
                        request.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the next executeRequest finds the client not ready and
                // starts the connection again.
                AppLog.logError("BillingManager", "onBillingServiceDisconnected");
            }
        });
    }

    private void executeRequest(Runnable request) {
        if (billingClient.isReady()) {
            request.run();
        } else {
            // Every call made while the client is not ready adds its request and starts another
            // connection attempt.
            pendingRequests.add(request);
            startConnection();
        }
    }

    public void querySkuDetails(final String skuType, final List<String> skus,
                                final SkuDetailsResponseListener responseListener) {
        executeRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skus).setType(skuType).build();
                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    public void launchBillingFlow(final Activity activity, final String sku, final String skuType) {
        executeRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(sku).setType(skuType).build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /**
     * The store client's name for launchBillingFlow.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String skuType) {
        launchBillingFlow(activity, sku, skuType);
    }

    /**
     * Reads the owned one-time products and subscriptions, records them in PurchasePrefs (they are
     * all the user owns) and hands them to the listener together; a failed read reaches it as its
     * response code with no list and records nothing.
     */
    public void queryPurchases() {
        executeRequest(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                // One-time products are read before subscriptions; for example, the permanent Pro
                // product plus a monthly subscription give a two-item list.
                for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
                    // If either read fails, the listener gets that code with a null list, any
                    // products already collected are dropped, and returning skips the sync, so
                    // PurchasePrefs keeps its earlier state.
                    if (result.getResponseCode() != BillingClient.BillingResponse.OK
                            || result.getPurchasesList() == null) {
                        listener.onPurchasesUpdated(result.getResponseCode(), null);
                        return;
                    }
                    purchases.addAll(result.getPurchasesList());
                }
                // The sync comes before the callback, so a listener reading PurchasePrefs already
                // sees the new Pro state.
                new PurchaseSyncTask(context, purchases).run();
                listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases);
            }
        });
    }

    public void destroy() {
        pendingRequests.clear();
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * If two entries share a SKU, the later one replaces the earlier one in the map.
     */
    public static Map<String, SkuDetails> toSkuDetailsMap(List<SkuDetails> skuDetailsList) {
        Map<String, SkuDetails> map = new HashMap<>();
        for (SkuDetails details : skuDetailsList) {
            map.put(details.getSku(), details);
        }
        return map;
    }

    public static Map<String, Purchase> toPurchaseMap(List<Purchase> purchases) {
        Map<String, Purchase> map = new HashMap<>();
        for (Purchase purchase : purchases) {
            map.put(purchase.getSku(), purchase);
        }
        return map;
    }

    public static String getSubscriptionPeriod(SkuDetails skuDetails) {
        return skuDetails.getSubscriptionPeriod();
    }

    /**
     * The store says the product is owned although it is not recorded here: the owned purchases
     * are read again and written to PurchasePrefs.
     */
    public static void handleItemAlreadyOwned(Activity activity) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        // A one-element array lets the anonymous listener reach the manager, which is assigned
        // only after the listener has been built.
        final BillingManager[] manager = new BillingManager[1];
        manager[0] = new BillingManager(context, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // A failed read passes null, which PurchaseSyncTask ignores; the manager is
                // destroyed whether or not the read succeeded.
                new PurchaseSyncTask(context, purchases).run();
                manager[0].destroy();
            }
        });
        manager[0].queryPurchases();
    }
}
