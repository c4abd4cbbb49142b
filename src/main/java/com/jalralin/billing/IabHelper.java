package com.jalralin.billing;

import android.content.Intent;

/**
 * The older in-app billing helper behind IabManager. Purchases now go through
 * store.billing.BillingManager, so this helper has no purchase flow of its own waiting for an
 * activity result.
 */
public class IabHelper {
    private static final String[] RESPONSE_DESCRIPTIONS = {
            "0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable",
            "4:Item Unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned",
            "8:Item Not Owned"};

    /**
     * A readable form of a billing response code, e.g. 3 gives "3:Billing Unavailable".
     */
    public static String getResponseDesc(int code) {
        if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
            return code + ":Unknown";
        }
        return RESPONSE_DESCRIPTIONS[code];
    }

    /**
     * True only for the result of a purchase flow this helper started; it starts none.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Told when a query of the owned products ends.
     */
    public interface QueryInventoryFinishedListener {
    }
}
