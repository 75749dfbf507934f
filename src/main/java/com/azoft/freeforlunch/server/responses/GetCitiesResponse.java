/*
 * Reply that lists cities, with a total count and a version number for the list.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerCity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCitiesResponse extends BaseResponse {

    private static final long serialVersionUID = 2725489103225923530L;

    @SerializedName ("total_count")
    private int mCount;

    @SerializedName ("cities")
    private List<ServerCity> mCities;

    /**
     * Stays 0 when the server omits "version", because Gson leaves absent primitive fields at
     * their defaults.
     */
    @SerializedName ("version")
    private int mVersion;

    public int getVersion() {
        return mVersion;
    }

    /**
     * Returns null if the "cities" key is missing.
     */
    public List<ServerCity> getCities() {
        return mCities;
    }

    public int getCount() {
        return mCount;
    }
}
