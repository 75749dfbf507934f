/*
 * Holds a venue as Gson reads it: a name, a nested location object and the list read from the
 * categories array, each returned unchanged by its getter.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerVenue {

    @SerializedName("name")
    private String mName;

    @SerializedName("location")
    private ServerVenueLocation mServerVenueLocation;

    /**
     * Null when categories is absent from the JSON, so callers must check before iterating.
     */
    @SerializedName("categories")
    private List<ServerVenueCategory> mFoursquareCategories;

    public String getName() {
        return mName;
    }

    public ServerVenueLocation getServerVenueLocation() {
        return mServerVenueLocation;
    }

    public List<ServerVenueCategory> getFoursquareCategories() {
        return mFoursquareCategories;
    }

}
