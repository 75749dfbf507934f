package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with a phone number under msisdn and a locale under locale, both final and set by
 * the constructor.
 */
public class GetCodeRequest {

    @SerializedName("msisdn")
    private final String mPhoneNumber;

    @SerializedName("locale")
    private final String mLocale;

    public GetCodeRequest(final String phoneNumber, final String locale) {
        mPhoneNumber = phoneNumber;
        mLocale = locale;
    }
}
