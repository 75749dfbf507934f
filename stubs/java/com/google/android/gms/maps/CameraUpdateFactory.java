/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose served package needs Google Play
 * services, which this host lacks. It draws no map: it keeps the markers, the camera and the
 * listeners, and computes the projection and the visible region from the camera (Web Mercator,
 * 256 pixels a tile) and the map view's size, so the app's own map logic runs.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(final CameraPosition from, final int width, final int height, final float density) {
                return new CameraPosition(target, from.zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(final CameraPosition from, final int width, final int height, final float density) {
                return new CameraPosition(target, zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(final CameraPosition from, final int width, final int height, final float density) {
                return new CameraPosition(from.target, zoom, from.tilt, from.bearing);
            }
        });
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(final CameraPosition from, final int width, final int height, final float density) {
                return new CameraPosition(new Projection(from, width, height, density).fromScreenLocation(
                        new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel))),
                        from.zoom, from.tilt, from.bearing);
            }
        });
    }

    /** The bounds fill the map, less the padding; the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Tilt and bearing are carried over from the current camera in this stub, whereas the Maps
        // library resets both to 0 for a bounds update.
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(final CameraPosition from, final int width, final int height, final float density) {
                if (width <= 2 * padding || height <= 2 * padding) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
                if (spanX < 0) {
                    spanX += 1;
                }
                final double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
                final double zoomX = spanX == 0 ? MAX_ZOOM : log2((width - 2 * padding) / (256 * density * spanX));
                final double zoomY = spanY == 0 ? MAX_ZOOM : log2((height - 2 * padding) / (256 * density * spanY));
                final float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                return new CameraPosition(bounds.getCenter(), zoom, from.tilt, from.bearing);
            }
        });
    }

    private static double log2(final double value) {
        return Math.log(value) / Math.log(2);
    }
}
