/*
 * A Retrofit interface for Foursquare venue search. Its one method sends a GET to
 * /v2/venues/search, passes each argument as the query parameter named in its annotation, and
 * reads the reply into a GetVenuesResponse.
 */
package com.azoft.freeforlunch.server;

import com.azoft.freeforlunch.server.responses.GetVenuesResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FoursquareApi {
    @GET("/v2/venues/search")
    GetVenuesResponse getVenues(@Query("client_id") String pClientId,
                                @Query("client_secret") String clientSecret,
                                @Query("v") String version, @Query("ll") String ll,
                                @Query("intent") String intent,
                                @Query("radius") Long radius,
                                @Query("limit") int limit,
                                @Query("query") String query,
                                @Query("categoryId") String categoryId
    ) throws Exception;
}
