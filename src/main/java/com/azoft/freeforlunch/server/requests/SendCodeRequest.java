package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable request body pairing a phone number under msisdn with a code under auth_code, both set
 * once.
 */
public class SendCodeRequest {

    @SerializedName("msisdn")
    private final String mPhoneNumber;
    @SerializedName("auth_code")
    private final String mCode;

    public SendCodeRequest(final String phoneNumber, final String code) {
        mPhoneNumber = phoneNumber;
        mCode = code;
    }
}
