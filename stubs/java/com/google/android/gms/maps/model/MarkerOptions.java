/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;
    boolean mDraggable;
    boolean mVisible = true;
    float mZIndex;

    public MarkerOptions position(final LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(final BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions draggable(final boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions visible(final boolean visible) {
        mVisible = visible;
        return this;
    }

    public MarkerOptions zIndex(final float zIndex) {
        mZIndex = zIndex;
        return this;
    }
}
