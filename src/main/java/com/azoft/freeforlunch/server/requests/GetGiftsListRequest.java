package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body whose only field sends app_type as ANDROID in every instance.
 */
public class GetGiftsListRequest {

    @SerializedName("app_type")
    private String mPlatformType = "ANDROID";
}
