/*
 * Request body holding a token and an id, which Gson writes under vk_token and vk_id; both are set
 * only through the constructor.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

public class AuthVkRequest {

    @SerializedName("vk_token")
    private String mToken;

    @SerializedName("vk_id")
    private String mId;

    public AuthVkRequest(final String token, final String id) {
        mToken = token;
        mId = id;
    }
}
