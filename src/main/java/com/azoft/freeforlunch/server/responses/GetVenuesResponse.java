/*
 * Venue search result whose list sits inside a nested "response" object. It does not extend
 * BaseResponse, so this "response" key holds venues and not a status code.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerVenue;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVenuesResponse {

    @SerializedName ("response")
    private FoursquareVenuesResponse mResponse;

    /**
     * Returns null if the outer "response" key is missing.
     */
    public FoursquareVenuesResponse getResponse() {
        return mResponse;
    }

    public static class FoursquareVenuesResponse {

        @SerializedName ("venues")
        private List<ServerVenue> mServerVenues;

        /**
         * Returns null if the inner object has no "venues" key.
         */
        public List<ServerVenue> getServerVenues() {
            return mServerVenues;
        }
    }
}
