/*
 * Reply that gives the id of the city matched to the caller's IP address. The id is 0 when the key
 * is absent.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class GetCityByIpResponse extends BaseResponse {

    private static final long serialVersionUID = 6201516631877153068L;

    @SerializedName ("city_id")
    private long mCityId;

    public long getCityId() {
        return mCityId;
    }

}
