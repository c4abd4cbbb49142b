/*
 * Holds SKU details and extra values keyed by string; getSkuDetails returns null for a SKU that is
 * not stored.
 */
package com.jalralin.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
  Map<String, SkuDetails> skuDetails;
  Map<String,Object> extras;

  Inventory() {
    skuDetails = new HashMap();
    extras = new HashMap();
  }

  public SkuDetails getSkuDetails(String sku) {
    return skuDetails.get(sku);
  }
}
