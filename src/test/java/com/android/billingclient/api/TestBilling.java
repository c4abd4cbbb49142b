package com.android.billingclient.api;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test code only: fills the billing stand-in's owned purchases and product details. */
public final class TestBilling {
    private TestBilling() {
    }

    /** The purchases the stand-in reports as owned for skuType (null for none). */
    public static void setPurchases(String skuType, List<Purchase> purchases) {
        put("ownedPurchases", skuType, purchases);
    }

    /** The product details the stand-in knows for skuType (null for none). */
    public static void setSkuDetails(String skuType, List<SkuDetails> details) {
        put("skuDetails", skuType, details);
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(String field, String skuType, List<T> values) {
        try {
            Field f = BillingClient.class.getDeclaredField(field);
            f.setAccessible(true);
            Map<String, List<T>> map = (Map<String, List<T>>) f.get(null);
            synchronized (BillingClient.class) {
                if (values == null) {
                    map.remove(skuType);
                } else {
                    map.put(skuType, new ArrayList<>(values));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
