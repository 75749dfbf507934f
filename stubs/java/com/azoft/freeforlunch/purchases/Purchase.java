/*
 * Stand-in for Google Play in-app billing (the IabHelper helper classes over the Play Store
 * service), which this host lacks. The store answers unpaid: nothing is owned and every purchase
 * flow ends without a purchase. Only a test's own call to IabHelper.ownForTest(...) makes a
 * product owned.
 */
package com.azoft.freeforlunch.purchases;

public class Purchase {

    private final String mSku;
    private final String mOriginalJson;

    public Purchase(final String sku, final String originalJson) {
        mSku = sku;
        mOriginalJson = originalJson;
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
