package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for sending a gift with a message under gift_message.
 */
public class SendGiftRequest {

    /**
     * Filled from the first constructor argument and written under to_user; the second argument
     * goes under gift_type.
     */
    @SerializedName("to_user")
    private long mSenderId;

    @SerializedName("gift_type")
    private long mGiftId;

    @SerializedName("gift_message")
    private String mMessage;

    public SendGiftRequest(final long mSenderId, final long mGiftId, final String mMessage) {
        this.mSenderId = mSenderId;
        this.mGiftId = mGiftId;
        this.mMessage = mMessage;
    }
}
