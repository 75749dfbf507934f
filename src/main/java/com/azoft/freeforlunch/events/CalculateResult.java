/*
 * Immutable pair of results: users keyed by their new LatLng, and a list of ids to remove. Both
 * collections are stored as given, so the holder shares them with whoever built it.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.data.UserForMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

public class CalculateResult {
    @NonNull
    private final Map<LatLng, UserForMap> newUserLocations;
    /**
     * Declared as ArrayList rather than List, so callers must supply that concrete type.
     */
    @NonNull
    private final ArrayList<Long> idsForRemove;

    public CalculateResult(@NonNull Map<LatLng, UserForMap> newUserLocations, @NonNull ArrayList<Long> idsForRemove) {
        this.newUserLocations = newUserLocations;
        this.idsForRemove = idsForRemove;
    }

    @NonNull
    public Map<LatLng, UserForMap> getNewUserLocations() {
        return newUserLocations;
    }

    @NonNull
    public ArrayList<Long> getIdsForRemove() {
        return idsForRemove;
    }
}
