/*
 * Login or registration reply that adds an auth token and a created flag to the shared response
 * block.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class AuthBaseResponse extends BaseResponse {

    private static final long serialVersionUID = -5984890584112112286L;

    @SerializedName ("auth_token")
    private String mToken;

    /**
     * Stays false when the "created" key is missing from the JSON, because Gson leaves absent
     * primitive fields at their defaults.
     */
    @SerializedName ("created")
    private boolean mIsCreated;

    public String getToken() {
        return mToken;
    }

    public void setToken(final String token) {
        mToken = token;
    }

    public boolean isCreated() {
        return mIsCreated;
    }

    public void setCreated(final boolean isCreated) {
        mIsCreated = isCreated;
    }
}
