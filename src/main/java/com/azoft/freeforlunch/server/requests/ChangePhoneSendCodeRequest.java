package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable request body pairing the new number under new_msisdn with a code string under
 * auth_code, both fixed at construction.
 */
public class ChangePhoneSendCodeRequest {

    @SerializedName("new_msisdn")
    private final String mPhoneNumber;
    @SerializedName("auth_code")
    private final String mCode;

    public ChangePhoneSendCodeRequest(final String phoneNumber, final String code) {
        mPhoneNumber = phoneNumber;
        mCode = code;
    }
}
