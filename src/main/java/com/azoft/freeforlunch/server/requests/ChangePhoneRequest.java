package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable request body that sends the new number under new_msisdn and the given locale under
 * locale; both final fields are set only by the constructor.
 */
public class ChangePhoneRequest {

    @SerializedName("new_msisdn")
    private final String mPhoneNumber;

    @SerializedName("locale")
    private final String mLocale;

    public ChangePhoneRequest(final String phoneNumber, final String locale) {
        mPhoneNumber = phoneNumber;
        mLocale = locale;
    }
}
