package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable request body carrying one text value under the key text.
 */
public class CreateCommentRequest {

    @SerializedName("text")
    private final String mText;

    public CreateCommentRequest(final String text) {
        mText = text;
    }
}
