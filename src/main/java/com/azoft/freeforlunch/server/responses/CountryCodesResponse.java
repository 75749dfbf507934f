/*
 * Holds the list of country codes under the key "codes". It does not extend BaseResponse, so it
 * carries no success code or message.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerCountryCode;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryCodesResponse {

    @SerializedName ("codes")
    private List<ServerCountryCode> mCountryCode;

    public List<ServerCountryCode> getCountryCode() {
        return mCountryCode;
    }
}
