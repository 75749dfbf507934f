package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body sending one gift id under the key id.
 */
public class ReadGiftRequest {

    @SerializedName("id")
    private long mGiftId;

    public ReadGiftRequest(final long mGiftId) {
        this.mGiftId = mGiftId;
    }

}
