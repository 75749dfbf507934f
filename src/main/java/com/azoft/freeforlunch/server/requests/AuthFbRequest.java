/*
 * Request body holding a token and an id, which Gson writes under fb_token and fb_id; both are set
 * only through the constructor.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class AuthFbRequest {

    @SerializedName("fb_token")
    private String mToken;

    @SerializedName("fb_id")
    private String mId;

    public AuthFbRequest(final String token, final String id) {
        mToken = token;
        mId = id;
    }
}
