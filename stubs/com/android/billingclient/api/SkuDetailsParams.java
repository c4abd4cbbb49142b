/* Stand-in for the Play Billing 1.x client (com.android.billingclient.api.SkuDetailsParams): the
   products and their kind asked for in a details query. */
package com.android.billingclient.api;

import java.util.List;

/** Parameters of BillingClient.querySkuDetailsAsync. */
public class SkuDetailsParams {
    private String skuType;
    private List<String> skusList;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds SkuDetailsParams. */
    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
