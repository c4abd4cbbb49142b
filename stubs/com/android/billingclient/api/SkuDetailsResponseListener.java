/* Stand-in for the Play Billing 1.x client (com.android.billingclient.api.SkuDetailsResponseListener):
   receives the product details of a query. */
package com.android.billingclient.api;

import java.util.List;

/** Result of a product details query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
