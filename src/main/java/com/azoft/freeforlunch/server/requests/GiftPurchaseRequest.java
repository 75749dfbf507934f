package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Extends SubscriptionRequest with the gift recipient, gift type and message, written under
 * to_user, gift_type and gift_message. All three are boxed or reference types with getters and
 * setters, so each stays null until its setter is called.
 */
public class GiftPurchaseRequest extends SubscriptionRequest {

    private static final long serialVersionUID = 1426747553995698045L;

    @SerializedName("to_user")
    private Long mToUser;

    @SerializedName("gift_type")
    private Long mGiftType;

    @SerializedName("gift_message")
    private String mGiftMessage;

    public Long getToUser() {
        return mToUser;
    }

    public void setToUser(final Long toUser) {
        mToUser = toUser;
    }

    public Long getGiftType() {
        return mGiftType;
    }

    public void setGiftType(final Long giftType) {
        mGiftType = giftType;
    }

    public String getGiftMessage() {
        return mGiftMessage;
    }

    public void setGiftMessage(final String giftMessage) {
        mGiftMessage = giftMessage;
    }

}
