/* Stand-in for the Play Billing 1.x client (com.android.billingclient.api.PurchasesUpdatedListener):
   receives the result of a purchase flow. */
package com.android.billingclient.api;

import java.util.List;

/** Result of a purchase flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
