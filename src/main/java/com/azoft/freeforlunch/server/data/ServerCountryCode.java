/*
 * Country entry with titles under three language keys, an ISO code and a country code, all plain
 * strings filled by Gson.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

/**
 * Does not implement Serializable, so Java serialization of an instance throws
 * NotSerializableException.
 */
public class ServerCountryCode {

    @SerializedName("title_rus")
    private String mTitleRus;
    @SerializedName("title_eng")
    private String mTitleEng;
    @SerializedName("title_esp")
    private String mTitleEsp;
    @SerializedName("country_iso")
    private String mCountryIso;
    /**
     * Kept as a String, so Gson keeps the value's text as sent rather than parsing it as a number.
     */
    @SerializedName("country_code")
    private String mCountryCode;

    /**
     * 标题
     */
    public String getTitleRus() {
        return mTitleRus;
    }

    /**
     * 标题
     */
    public String getTitleEng() {
        return mTitleEng;
    }

    /**
     * 标题
     */
    public String getTitleEsp() {
        return mTitleEsp;
    }

    /**
     * iso国家
     */
    public String getCountryIso() {
        return mCountryIso;
    }

    /**
     * 国家代码
     */
    public String getCountryCode() {
        return mCountryCode;
    }
}
