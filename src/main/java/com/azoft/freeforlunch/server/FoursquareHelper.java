/*
 * Venue search, venue creation and address geocoding run as event handlers. Search calls
 * Foursquare through ServerConnector.getFoursquare(), passing the category id read at construction
 * and today's date as the version. It converts the venues and, when the event has the user's
 * location, sets each venue's distance from it. Geocoding picks the candidate nearest the current
 * map center and rejects it beyond 100 km. Venue creation goes to the app's own server API, not to
 * Foursquare.
 */
package com.azoft.freeforlunch.server;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.SearchedVenuesResult;
import com.azoft.freeforlunch.data.Venue;
import com.azoft.freeforlunch.events.CreateVenueEvent;
import com.azoft.freeforlunch.events.GetLocationFromAddressEvent;
import com.azoft.freeforlunch.events.GetLocationFromAddressResult;
import com.azoft.freeforlunch.events.GetVenuesEvent;
import com.azoft.freeforlunch.server.requests.CreateVenueRequest;
import com.azoft.freeforlunch.server.responses.CreateVenueResponse;
import com.azoft.freeforlunch.server.responses.GetVenuesResponse;
import com.azoft.freeforlunch.viewmodel.MapUtils;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class FoursquareHelper {

    private static final String FOURSQUARE_VERSION_PATTERN = "yyyyMMdd";
    /**
     * SimpleDateFormat keeps state while formatting, so each thread that runs a task gets its own
     * instance; Locale.US keeps the eight-digit year-month-day version in ASCII digits on any
     * device.
     */
    private static final ThreadLocal<SimpleDateFormat> THREAD_LOCAL = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(FOURSQUARE_VERSION_PATTERN, Locale.US);
        }
    };

    /**
     * Read once from resources and sent as categoryId on every search.
     */
    private final String mCategoryId;

    FoursquareHelper(Context appContext) {
        mCategoryId = appContext.getString(R.string.conf_foursquare_category_id);
    }

    @Events.AsyncMethod(R.id.event_foursquare_get_venues)
    Object runTaskGetVenues(final Event pEvent) throws Exception {
        //get params
        GetVenuesEvent getVenuesEvent = pEvent.getData();

        //run operation
        GetVenuesResponse response = ServerConnector.getFoursquare().getVenues(
                getVenuesEvent.getClientId(), getVenuesEvent.getClientSecret(),
                THREAD_LOCAL.get().format(new Date()),
                getVenuesEvent.getLL(),
                getVenuesEvent.getIntent(),
                getVenuesEvent.getRadius(),
                getVenuesEvent.getLimit(),
                getVenuesEvent.getQuery(), mCategoryId
        );

        //prepare result
        ArrayList<Venue> venues = DataConverterHelper.convertToSearchedVenues(response.getResponse().getServerVenues());
        // Without a location, venues keep whatever distance the conversion gave them.
        if (null != getVenuesEvent.getMyLocation()) {
            updateDistanceFromMyLocation(venues, getVenuesEvent.getMyLocation());
        }

        //return result
        return new SearchedVenuesResult(getVenuesEvent.getQuery(), venues);
    }

    /**
     * Changes the venue locations in place, setting each distance from the given point.
     */
    private void updateDistanceFromMyLocation(ArrayList<Venue> pVenues, LatLng pMyLoc) {
        for (Venue venue : pVenues) {
            venue.getVenueLocation().setDistance(MapUtils.computeManualDistance(
                    pMyLoc,
                    venue.getVenueLocation().getLat(), venue.getVenueLocation().getLng()
            ));
        }

    }

    @Events.AsyncMethod(R.id.event_get_location_from_address)
    Object runTaskGetLocation(final Event pEvent) throws Exception {
        //get params
        GetLocationFromAddressEvent getVenuesEvent = pEvent.getData();

        //run operation
        Address searchingAddress = null;
        // A one-element array that Location.distanceBetween fills with the distance in meters at
        // index 0, reused for each candidate.
        float[] tmpDistance = new float[1];
        // A null or empty address skips geocoding, and any exception thrown by the geocoder is
        // swallowed, so both cases end with a null address in the result.
        if (null != getVenuesEvent.getAddress() && !getVenuesEvent.getAddress().isEmpty()) try {
            // Integer.MAX_VALUE as the result limit asks the geocoder for all candidates, so the
            // nearest one can be chosen below.
            List<Address> addressList = getVenuesEvent.getGeocoder()
                    .getFromLocationName(getVenuesEvent.getAddress(), Integer.MAX_VALUE);
            if (null != addressList && !addressList.isEmpty()) {
                float minDistance = Float.MAX_VALUE;
                for (Address address : addressList) {
                    //get distance between current map center and founded address
                    Location.distanceBetween(
                            getVenuesEvent.getCurrentLatLng().latitude, getVenuesEvent.getCurrentLatLng().longitude,
                            address.getLatitude(), address.getLongitude(),
                            tmpDistance
                    );
                    // Strict comparison keeps the first candidate when two lie at the same
                    // distance.
                    if (tmpDistance[0] < minDistance) {
                        minDistance = tmpDistance[0];
                        searchingAddress = address;
                    }
                }
            }
        } catch (Exception ignored) {
            // because nothing to do
        }

        if (null != searchingAddress) {
            Location.distanceBetween(
                    getVenuesEvent.getCurrentLatLng().latitude, getVenuesEvent.getCurrentLatLng().longitude,
                    searchingAddress.getLatitude(), searchingAddress.getLongitude(),
                    tmpDistance
            );

            // drop addresses farther than 100 km
            if (tmpDistance[0] > 1e5) {
                // Distances are in meters, so 1e5 is 100 km: a nearest candidate 150,000 m away is
                // dropped and the result carries null, as when nothing matched.
                searchingAddress = null;
            }
        }

        //return result
        return new GetLocationFromAddressResult(searchingAddress);
    }

    /**
     * Sends the name, address and coordinates under the user token to the app server, then
     * converts the returned place into a Venue.
     */
    @Events.AsyncMethod(R.id.event_foursquare_create_venue)
    Object runTaskCreateVenue(final Event pEvent) throws Exception {
        //get params
        CreateVenueEvent createVenueEvent = pEvent.getData();

        //run operation
        CreateVenueResponse response = ServerConnector.getApi().createVenue(
                createVenueEvent.getUserToken(),
                new CreateVenueRequest(
                        createVenueEvent.getLat(), createVenueEvent.getLng(),
                        createVenueEvent.getName(), createVenueEvent.getAddress()
                )
        );

        //prepare result
        final Venue venue = DataConverterHelper.convertToVenue(response.getServerPlace());

        //return result
        return venue;
    }
}
