/*
 * JSON body that holds one free-form status string under the key "status".
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class StatusRequest {

    @SerializedName ("status")
    private final String mStatus;

    public StatusRequest(final String status) {
        mStatus = status;
    }
}
