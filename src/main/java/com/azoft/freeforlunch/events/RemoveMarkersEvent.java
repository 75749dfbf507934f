/*
 * Carries a search radius, a marker-to-user map, a zoom level and a map centre from the code that
 * builds it to the code that reads it through the getters. There are no setters, so the values are
 * fixed when it is built, but the map is kept by reference and any later change to it stays
 * visible here.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.UserForMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

public class RemoveMarkersEvent {

    /**
     * Boxed, so the radius may be null.
     */
    private Long mRadius;
    private Map<Marker, UserForMap> mUserMarkers;
    private float mZoom;
    private LatLng mCenter;

    public RemoveMarkersEvent(Long radius, Map<Marker, UserForMap> userMarkers, float zoom, LatLng center) {
        mRadius = radius;
        mUserMarkers = userMarkers;
        mZoom = zoom;
        mCenter = center;
    }

    public Long getRadius() {
        return mRadius;
    }

    public Map<Marker, UserForMap> getUserMarkers() {
        return mUserMarkers;
    }

    public float getZoom() {
        return mZoom;
    }

    public LatLng getCenter() {
        return mCenter;
    }
}
