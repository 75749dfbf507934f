/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
