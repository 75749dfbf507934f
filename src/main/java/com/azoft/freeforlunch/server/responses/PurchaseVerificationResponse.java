/*
 * Holds the result Gson parses from a purchase verification reply: a balance, three flags and an
 * optional expiry value, each exposed through a read-only getter.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class PurchaseVerificationResponse extends BaseResponse {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = 1032702061418231214L;

    @SerializedName(value = "balance_req")
    private int mBalanceReq;

    /**
     * Mapped from is_purchase_already_used, though the field and getter are named for analytics.
     */
    @SerializedName(value = "is_purchase_already_used")
    private boolean mShouldNotAnalyticsSend;

    @SerializedName(value = "is_trial_period")
    private boolean mTrial;

    @SerializedName(value = "is_subscription_prolongation")
    private boolean mRenew;

    /**
     * Boxed, so an absent expires_date_ms yields null; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName(value = "expires_date_ms")
    private Long mExpireDate;

    public int getBalanceReq() {
        return this.mBalanceReq;
    }

    public Long getExpireDate() {
        return this.mExpireDate;
    }

    public boolean isShouldNotAnalyticsSend() {
        return this.mShouldNotAnalyticsSend;
    }

    public boolean isTrial() {
        return this.mTrial;
    }

    public boolean isRenew() {
        return this.mRenew;
    }
}
