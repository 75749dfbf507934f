/*
 * Bundles the inputs for a marker calculation: the user list from the server, the map from
 * existing Marker objects to users, and the current radius, zoom and center. Radius, zoom and
 * center can be updated through setters after construction, while the two collections stay fixed.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.data.UserForMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.Map;

public class CalculateMarkersEvent {
    @NonNull
    private final List<UserForMap> usersFromServer;
    @NonNull
    private final Map<Marker, UserForMap> mUserMarkers;
    /**
     * Boxed Long, so it may be null; both the constructor and setRadius accept null.
     */
    private Long mRadius;
    private float mZoom;
    private LatLng mCenter;

    public CalculateMarkersEvent(
            @NonNull List<UserForMap> usersFromServer,
            @NonNull Map<Marker, UserForMap> userMarkers,
            Long radius,
            float zoom,
            LatLng center) {
        // Stores the caller's list and map themselves, not copies, so later changes by the caller
        // show through the getters.
        this.usersFromServer = usersFromServer;
        mUserMarkers = userMarkers;
        mRadius = radius;
        mZoom = zoom;
        mCenter = center;
    }

    @NonNull
    public List<UserForMap> getUsersFromServer() {
        return usersFromServer;
    }

    @NonNull
    public Map<Marker, UserForMap> getUserMarkers() {
        return mUserMarkers;
    }

    public Long getRadius() {
        return mRadius;
    }

    public float getZoom() {
        return mZoom;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setRadius(Long radius) {
        mRadius = radius;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
    }

    public void setCenter(@NonNull LatLng center) {
        mCenter = center;
    }
}
