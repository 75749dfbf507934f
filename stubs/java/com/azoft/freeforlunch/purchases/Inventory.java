/*
 * Stand-in for Google Play in-app billing (the IabHelper helper classes over the Play Store
 * service), which this host lacks. The store answers unpaid: nothing is owned and every purchase
 * flow ends without a purchase. Only a test's own call to IabHelper.ownForTest(...) makes a
 * product owned.
 */
package com.azoft.freeforlunch.purchases;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();
    private final Map<String, SkuDetails> mDetails = new HashMap<>();

    void addPurchase(final Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(final String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(final String sku) {
        return mPurchases.get(sku);
    }

    public boolean hasDetails(final String sku) {
        return mDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(final String sku) {
        return mDetails.get(sku);
    }
}
