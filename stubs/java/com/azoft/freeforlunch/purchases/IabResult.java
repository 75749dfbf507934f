/*
 * Stand-in for Google Play in-app billing (the IabHelper helper classes over the Play Store
 * service), which this host lacks. The store answers unpaid: nothing is owned and every purchase
 * flow ends without a purchase. Only a test's own call to IabHelper.ownForTest(...) makes a
 * product owned.
 */
package com.azoft.freeforlunch.purchases;

public class IabResult {

    private final int mResponse;

    IabResult(final int response) {
        mResponse = response;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
