package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying the details of an in-app purchase, each value fixed by the constructor and
 * written under a camelCase key such as orderId or purchaseToken. The seven constructor parameters
 * map one to one onto the fields in declaration order, and several share the String type, so
 * swapping two arguments would compile and send the values under the wrong keys.
 */
public class PurchaseVerificationRequest {

    @SerializedName("orderId")
    private String mOrderId;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("productId")
    private String mProductId;

    @SerializedName("purchaseTime")
    private long mPurchaseTime;

    @SerializedName("purchaseState")
    private int mPurchaseState;

    @SerializedName("developerPayload")
    private String mDeveloperPayload;

    @SerializedName("purchaseToken")
    private String mPurchaseToken;

    public PurchaseVerificationRequest(final String orderId, final String packageName, final String productId, final long purchaseTime, final int purchaseState, final String developerPayload,
                                       final String purchaseToken) {
        mOrderId = orderId;
        mPackageName = packageName;
        mProductId = productId;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mPurchaseToken = purchaseToken;
    }
}
