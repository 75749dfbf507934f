/*
 * Checks the city sync end to end. Posting event_get_cities makes the app fetch the backend's
 * cities into the local table. event_get_city_by_id then answers through onCity on the bus, once
 * for a known id and once for an unknown one.
 */
package com.azoft.freeforlunch.server;

import com.azoft.freeforlunch.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.TestBackend;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.utils.DataBaseHelper;
import com.azoft.freeforlunch.utils.UserPreferences;

import org.junit.Test;

/**
 * The cities: fetched from the backend into the local table by the helper the bus reaches, and
 * read back from it.
 */
public class DBHelperTest extends AppTest {

    /**
     * Set only when a lookup reports an error, which the unknown id is expected to cause.
     */
    private EventCallback mError;
    private City mCity;

    @Events.Callback(R.id.event_get_city_by_id)
    private void onCity(final EventCallback callback) {
        if (callback.isResult()) {
            mCity = callback.getResult();
        } else if (callback.isError()) {
            mError = callback;
        }
    }

    @Test
    public void citiesAreLoadedIntoTheLocalTableAndReadBack() {
        TestBackend.get();
        Events.postSingleEvent(R.id.event_get_cities);
        // The load runs in the background, so the test polls until the stored cities version
        // reaches the value the load sets.
        TestBackend.await(() -> UserPreferences.getVersionForCities() == 3);
        assertEquals(5, DataBaseHelper.getAllCities().size());

        Events.create(R.id.event_get_city_by_id).data(4L).postTo(this);
        TestBackend.await(() -> mCity != null);
        assertEquals("Madrid", mCity.getNameEn());
        assertEquals(-3.7038, mCity.getLng(), 1e-6);

        // No city has id 99, so the bus reports an error, and the helper returns null for it
        // directly.
        Events.create(R.id.event_get_city_by_id).data(99L).postTo(this);
        TestBackend.await(() -> mError != null);
        assertNull(DataBaseHelper.getCityById(99L));
    }
}
