/*
 * Reply that gives the single city closest to a location, under the key "city".
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerCity;
import com.google.gson.annotations.SerializedName;

public class GetNearestCityResponse extends BaseResponse {

    private static final long serialVersionUID = -876786001651880715L;
    @SerializedName ("city")
    private ServerCity mCity;

    /**
     * Returns null when no "city" object came back.
     */
    public ServerCity getCity() {
        return mCity;
    }
}
