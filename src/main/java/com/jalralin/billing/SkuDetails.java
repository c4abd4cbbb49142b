package com.jalralin.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * A product as the older billing flow recorded it, with its purchase state (0 = bought). Only
 * recorded products have details; none is recorded by this build, so forSku answers null and
 * the product counts as not bought.
 */
public class SkuDetails {
    private static final Map<String, SkuDetails> recorded = new HashMap<>();

    private int state;

    public static synchronized SkuDetails forSku(String sku) {
        return recorded.get(sku);
    }

    public int getState() {
        return state;
    }
}
