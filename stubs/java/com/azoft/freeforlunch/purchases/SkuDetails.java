/*
 * Stand-in for Google Play in-app billing (the IabHelper helper classes over the Play Store
 * service), which this host lacks. The store answers unpaid: nothing is owned and every purchase
 * flow ends without a purchase. Only a test's own call to IabHelper.ownForTest(...) makes a
 * product owned.
 */
package com.azoft.freeforlunch.purchases;

public class SkuDetails {

    private final String mPrice;

    SkuDetails(final String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
