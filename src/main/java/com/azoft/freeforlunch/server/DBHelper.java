/*
 * City lookups and device country codes served as event handlers. Cities are synced from the
 * server into the local database through DataBaseHelper, with a version number kept in
 * UserPreferences. The other city tasks read only that database: by id, by the id the server gives
 * for the device's address, by the profile's city, or nearest to a point. The context from the
 * constructor is used only by the two country-code tasks.
 */
package com.azoft.freeforlunch.server;

import android.content.Context;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.events.GetNearestCityEvent;
import com.azoft.freeforlunch.server.responses.GetCitiesResponse;
import com.azoft.freeforlunch.server.responses.GetCityByIpResponse;
import com.azoft.freeforlunch.utils.DataBaseHelper;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.azoft.freeforlunch.viewmodel.MapUtils;

import java.util.List;

class DBHelper {

    /**
     * Kept for the GeneralUtils country-code calls; no other task reads it.
     */
    private Context mContext;

    DBHelper(Context context) {
        mContext = context;
    }

    @Events.AsyncMethod(R.id.event_get_city_by_id)
    Object runSearchCityByIdTask(final Event pEvent) {
        //get params
        Long params = pEvent.getData();

        // check argument
        if (null == params) {
            // Both a null id and an unknown id throw IllegalArgumentException, so the caller gets
            // an error instead of a null city.
            throw new IllegalArgumentException("city id can't be null");
        }

        //run operation
        City city = DataBaseHelper.getCityById(params);

        if (null == city) {
            throw new IllegalArgumentException("city was not found!");
        }

        //return result
        return city;
    }

    @Events.AsyncMethod(R.id.event_get_cities)
    Object runTaskGetCities(final Event pEvent) throws Exception {
        //get params
        int currentVersion = UserPreferences.getVersionForCities();

        //run operation
        final GetCitiesResponse citiesResponse = ServerConnector.getApi().getCities(currentVersion);

        // Every response's cities are written to the database, whether or not the version changed.
        DataBaseHelper.writeServerCities(citiesResponse.getCities());

        // The stored version moves only when the server's differs: stored 3 and response 5 saves
        // 5, and the next sync sends 5.
        if (currentVersion != citiesResponse.getVersion()) {
            UserPreferences.saveVersionForCities(citiesResponse.getVersion());
        }

        //return result
        return null;
    }

    @Events.AsyncMethod(R.id.h_task_get_city_by_ip)
    Object runTaskGetCityByIp(final Event pEvent) throws Exception {
        //run operation
        final GetCityByIpResponse cityByIpResponse = ServerConnector.getApi().getCityById();

        // The server only gives an id; the city itself is read from the local database, so cities
        // must be synced first or the lookup throws below.
        long cityId = cityByIpResponse.getCityId();

        City city = DataBaseHelper.getCityById(cityId);

        if (null == city) {
            throw new IllegalArgumentException("city was not found!");
        }

        //return result
        return city;
    }

    /**
     * Unlike runSearchCityByIdTask, a missing city is not checked here, so whatever getCityById
     * returns is passed on.
     */
    @Events.AsyncMethod(R.id.event_get_city_from_user_profile)
    Object runTaskGetCityById(final Event pEvent) throws Exception {
        //get params
        final UserProfile userProfile = pEvent.getData();

        //run operation and return result
        return DataBaseHelper.getCityById(userProfile.getCity());
    }

    @Events.AsyncMethod(R.id.event_get_nearest_city)
    Object runTaskGetNearestCity(final Event pEvent) throws Exception {
        //get params
        final GetNearestCityEvent event = pEvent.getData();

        //run operation

        double minDistance = Double.MAX_VALUE;
        double distance;
        // Stays null when the table is empty, which is then the result.
        City resultCity = null;
        List<City> cities = DataBaseHelper.getAllCities();

        for (City city : cities) {
            distance = MapUtils.computeManualDistance(event.getLat(), event.getLng(), city.getLat(), city.getLng());
            // Strict comparison keeps the earlier city on a tie: distances 12, 5, 5 select the
            // second city.
            if (distance < minDistance) {
                minDistance = distance;
                resultCity = city;
            }
        }

        //return result
        return resultCity;
    }

    /**
     * Reads the whole local table with no server call, so it holds only what the last sync wrote.
     */
    @Events.AsyncMethod(R.id.event_get_cities_from_db)
    Object runTaskGetCitiesFromDb(final Event pEvent) throws Exception {
        //run operation and return result
        return DataBaseHelper.getAllCities();
    }

    @Events.AsyncMethod(R.id.event_get_country_code)
    Object runTaskGetCountryCode(final Event pEvent) throws Exception {
        //run operation and return result
        return GeneralUtils.getCountryCode(mContext);
    }

    /**
     * Same as the task above, but through GeneralUtils.getDefaultCountryCode.
     */
    @Events.AsyncMethod(R.id.event_get_default_country_code)
    Object runTaskGetDefaultCountryCode(final Event pEvent) throws Exception {
        //run operation and return result
        return GeneralUtils.getDefaultCountryCode(mContext);
    }

}
