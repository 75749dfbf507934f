package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "response" block of every backend answer: 0 for success, otherwise one of
 * {@link ResponseCodes}, with the server's message.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 6411525349174810237L;

    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
