/* Stand-in for the Play Billing 1.x client (com.android.billingclient.api.SkuDetails): a product's
   details, read from the store's JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Details of one product. */
public class SkuDetails {
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    /** The formatted price, for example "$3.99". */
    public String getPrice() {
        return parsedJson.optString("price");
    }

    /** The subscription period in ISO 8601, for example "P1Y"; empty for one-time products. */
    public String getSubscriptionPeriod() {
        return parsedJson.optString("subscriptionPeriod");
    }
}
