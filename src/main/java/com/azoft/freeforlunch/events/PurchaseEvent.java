/*
 * Purchase record for a user id and product id with an int event name. It carries no user token,
 * and only the purchase result can change after construction.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class PurchaseEvent {

    private final long mUserId;
    private final String mProductId;
    private final int mEventName;
    /**
     * Null until setPurchaseResult is called; it is the only field that is not final.
     */
    private String mPurchaseResult;

    public PurchaseEvent(final long userId,
                         @NonNull final String productId,
                         final int eventName) {
        mUserId = userId;
        mProductId = productId;
        mEventName = eventName;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getEventName() {
        return mEventName;
    }

    public String getPurchaseResult() {
        return mPurchaseResult;
    }

    public void setPurchaseResult(final String purchaseResult) {
        mPurchaseResult = purchaseResult;
    }

}
