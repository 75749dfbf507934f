/*
 * Carries a phone number, a code and a locale string with the user token. All four are fixed at
 * construction and exposed unchanged.
 */
package com.azoft.freeforlunch.events;

public class SendCodeEvent extends UserAuthEvent {

    private final String mPhone;
    private final String mCode;
    private final String mLocale;

    public SendCodeEvent(String token, String phone, String code, String locale) {
        super(token);
        mPhone = phone;
        mCode = code;
        mLocale = locale;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCode() {
        return mCode;
    }

    public String getLocale() {
        return mLocale;
    }
}
