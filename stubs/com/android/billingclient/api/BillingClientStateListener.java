/* Stand-in for the Play Billing 1.x client (com.android.billingclient.api.BillingClientStateListener):
   told when the connection to the billing service is set up or lost. */
package com.android.billingclient.api;

/** Connection state of a BillingClient. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
