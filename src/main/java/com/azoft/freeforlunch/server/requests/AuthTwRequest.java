/*
 * Request body with a token, an id and a secret, written as tw_token, tw_id and tw_secret; the
 * constructor takes them in that order.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class AuthTwRequest {

    @SerializedName("tw_token")
    private String mToken;

    @SerializedName("tw_id")
    private String mId;

    @SerializedName("tw_secret")
    private String mSecret;

    public AuthTwRequest(final String token, final String id, final String secret) {
        mToken = token;
        mId = id;
        mSecret = secret;
    }
}
