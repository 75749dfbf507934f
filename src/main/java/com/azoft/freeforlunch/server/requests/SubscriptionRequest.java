/*
 * Purchase record that is read from JSON through the SerializedName keys and can also be sent with
 * Java serialization. The getters expose the parsed values. Only the order id can be changed after
 * parsing, through setOrderId. equals and hashCode compare all seven fields, so two records with
 * the same values count as the same purchase in sets and maps.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionRequest implements Serializable {

    /**
     * Keeps the Java-serialized form readable as long as this value stays the same.
     */
    private static final long serialVersionUID = 4101857847977034535L;
    @SerializedName ("orderId")
    private String mOrderId;
    @SerializedName ("packageName")
    private String mPackageName;
    @SerializedName ("productId")
    private String mProductId;
    @SerializedName ("purchaseTime")
    private long mPurchaseTime;
    @SerializedName ("purchaseState")
    private int mPurchaseState;
    @SerializedName ("developerPayload")
    private String mDeveloperPayload;
    @SerializedName ("purchaseToken")
    private String mPurchaseToken;

    /**
     * The fields have no setters apart from the order id, so their values come from JSON
     * deserialization.
     */
    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProductId() {
        return mProductId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setOrderId(final String orderId) {
        mOrderId = orderId;
    }

    /**
     * Each String field is compared null-safely, so two nulls count as equal and a null never
     * equals a non-null value. The two primitives are compared first because that is the cheapest
     * check.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final SubscriptionRequest that = (SubscriptionRequest) o;

        return (mPurchaseTime == that.mPurchaseTime)
            && (mPurchaseState == that.mPurchaseState)
            && (mOrderId != null ? mOrderId.equals(that.mOrderId) : (that.mOrderId == null))
            && (mPackageName != null ? mPackageName.equals(that.mPackageName) : (that.mPackageName == null))
            && (mProductId != null ? mProductId.equals(that.mProductId) : (that.mProductId == null))
            && (mDeveloperPayload != null ? mDeveloperPayload.equals(that.mDeveloperPayload)
            : (that.mDeveloperPayload == null))
            && (mPurchaseToken != null ? mPurchaseToken.equals(that.mPurchaseToken) : (that.mPurchaseToken == null));
    }

    /**
     * Follows the usual 31-multiplier pattern over the same seven fields as equals, and a null
     * counts as 0, so objects that are equal produce the same hash.
     */
    @Override
    public int hashCode() {
        int result = (mOrderId != null) ? mOrderId.hashCode() : 0;
        result = (31 * result) + ((mPackageName != null) ? mPackageName.hashCode() : 0);
        result = (31 * result) + ((mProductId != null) ? mProductId.hashCode() : 0);
        // Folds the long into an int by XOR-ing its high and low halves. For purchaseTime = (1L <<
        // 32) | 5, the high half is 1, so 5 ^ 1 gives 4.
        result = (31 * result) + (int) (mPurchaseTime ^ (mPurchaseTime >>> 32));
        result = (31 * result) + mPurchaseState;
        result = (31 * result) + ((mDeveloperPayload != null) ? mDeveloperPayload.hashCode() : 0);
        result = (31 * result) + ((mPurchaseToken != null) ? mPurchaseToken.hashCode() : 0);
        return result;
    }
}
