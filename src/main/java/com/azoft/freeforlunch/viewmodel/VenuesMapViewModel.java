/*
 * Shows venues as markers on a Google map, with a popup describing the selected venue, and carries
 * the map's saved state and the selected venue across Parcelable save and restore. onCreate binds
 * the views and requests the map asynchronously; once the map arrives, the given venues are drawn
 * with the restored selection. setData redraws the markers with the first venue selected and the
 * camera moved to it. A marker tap swaps the selected icon and refreshes the popup. The lifecycle
 * methods forward to MapView and are valid only between onCreate and onDestroy; onDestroy also
 * saves the map state and clears the references.
 */
package com.azoft.freeforlunch.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Venue;
import com.azoft.freeforlunch.data.VenueIcon;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VenuesMapViewModel implements Parcelable {

    // Constants
    private static final int DEFAULT_ZOOM = 14;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * Filled by saveMapStateIfCan or from the parcel, and passed to MapView.onCreate so the map
     * restores its state.
     */
    private Bundle mMapStateBundle;
    private Marker mSelectedMarker;
    /**
     * Maps each drawn marker back to its venue; updatePopup reads it, and it is cleared before
     * markers are redrawn.
     */
    private Map<Marker, Venue> mMarkers;
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;

    private View mPopupView;
    /**
     * True between onCreate and onDestroy; the map-ready callback checks it so that a map arriving
     * after destroy is ignored.
     */
    private boolean mCreated;
    /**
     * Last venue shown in the popup; it is parceled and used by setDataAfterRestore to pick the
     * marker to highlight.
     */
    private Venue mSelectedVenue;

    /**
     * Used for a fresh instance; restored instances come from the Parcel constructor through
     * CREATOR.
     */
    public VenuesMapViewModel() {
    }

    public void onCreate(final View view, final ArrayList<Venue> venues) {
        this.mMarkers = new HashMap<>();
        this.mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                VenuesMapViewModel.this.updatePlace(marker);
                // Returning true consumes the tap, so the map skips its default marker handling
                // such as centering on the marker and opening an info window.
                return true;
            }
        };
        this.mCreated = true;

        this.mMapView = (MapView) view.findViewById(R.id.mv_venues);
        this.mPopupView = view.findViewById(R.id.c_popup);
        this.configureMap(view.getContext());
        // The bundle is null on first creation; after a restore it holds the state saved by
        // saveMapStateIfCan.
        this.mMapView.onCreate(this.mMapStateBundle);
        this.mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                if (VenuesMapViewModel.this.mCreated) {
                    VenuesMapViewModel.this.initGoogleMap(googleMap);
                    // Null venues leave the map empty; otherwise markers are drawn without moving
                    // the camera, and the restored selection is highlighted.
                    if (venues != null) {
                        VenuesMapViewModel.this.setDataAfterRestore(venues);
                    }
                }
            }
        });
    }

    private void initGoogleMap(final GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        this.mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        this.mGoogleMap.getUiSettings().setCompassEnabled(true);
        this.mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        this.mGoogleMap.setOnMarkerClickListener(this.mOnMarkerClickListener);
    }

    public void setData(final ArrayList<Venue> venues) {
        // Nothing happens until the map is ready, or when the list is empty, and existing markers
        // then stay. Venues must not be null, since isEmpty is called on it.
        if ((this.mGoogleMap != null) && !venues.isEmpty()) {
            // cleaning markers
            for (final Marker marker : this.mMarkers.keySet()) {
                marker.remove();
            }
            this.mMarkers.clear();

            Venue nearestVenue = null;
            final Map<LatLng, Venue> venueLocations = new HashMap<>();
            for (final Venue venue : venues) {
                // move to nearest place
                if (nearestVenue == null) {
                    // The first venue in list order is treated as the nearest, so the caller's
                    // ordering decides which venue is selected and centered; the camera moves only
                    // once, at DEFAULT_ZOOM.
                    nearestVenue = venue;
                    // nearest venue
                    final LatLng locationNearestVenue = new LatLng(nearestVenue.getVenueLocation().getLat(), nearestVenue.getVenueLocation().getLng());
                    this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationNearestVenue, DEFAULT_ZOOM));
                }

                // collect the location of current venue
                final LatLng venueLocation = new LatLng(venue.getVenueLocation().getLat(), venue.getVenueLocation().getLng());
                // Keyed by LatLng, so venues sharing the same coordinates yield one marker for the
                // venue put last; if that replaces the nearest venue, no marker is selected.
                venueLocations.put(venueLocation, venue);
            }

            // HashMap iteration order is unspecified, so markers are added in no set order; only
            // the nearest venue gets the selected icon.
            for (final Map.Entry<LatLng, Venue> entry : venueLocations.entrySet()) {
                final LatLng location = entry.getKey();
                final Venue venue = entry.getValue();
                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(location)
                        .draggable(false);
                if (venue.equals(nearestVenue)) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_venue));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_venue));
                }

                final Marker marker = this.mGoogleMap.addMarker(markerOptions);
                this.mMarkers.put(marker, venue);

                // The selected marker is recorded and the popup filled only after addMarker,
                // because updatePopup finds the venue through mMarkers.
                if (venue.equals(nearestVenue)) {
                    this.mSelectedMarker = marker;
                    this.updatePopup(marker);
                }
            }
        }
    }

    /**
     * Does the same redraw as setData but without a camera move, and it highlights the marker
     * whose venue equals mSelectedVenue. With no restored venue, no marker is highlighted and the
     * popup is left unchanged.
     */
    public void setDataAfterRestore(final ArrayList<Venue> venues) {
        if ((this.mGoogleMap != null) && !venues.isEmpty()) {
            // cleaning markers
            for (final Marker marker : this.mMarkers.keySet()) {
                marker.remove();
            }
            this.mMarkers.clear();

            final Map<LatLng, Venue> venueLocations = new HashMap<>();
            for (final Venue venue : venues) {
                // collect the location of current venue
                final LatLng venueLocation = new LatLng(venue.getVenueLocation().getLat(), venue.getVenueLocation().getLng());
                venueLocations.put(venueLocation, venue);
            }

            for (final Map.Entry<LatLng, Venue> entry : venueLocations.entrySet()) {
                final LatLng location = entry.getKey();
                final Venue venue = entry.getValue();
                final MarkerOptions markerOptions = new MarkerOptions()
                        .position(location)
                        .draggable(false);
                if (venue.equals(mSelectedVenue)) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_venue));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_venue));
                }

                final Marker marker = this.mGoogleMap.addMarker(markerOptions);
                this.mMarkers.put(marker, venue);

                if (venue.equals(mSelectedVenue)) {
                    this.mSelectedMarker = marker;
                    this.updatePopup(marker);
                }
            }
        }
    }

    /**
     * The marker must be in mMarkers, or the venue is null and the popup setup fails. Stores the
     * venue as the selection so it gets parceled, tags the popup with it, fills name, description
     * and formatted distance, and loads the category icon through Picasso with a circle transform.
     */
    private void updatePopup(final Marker marker) {
        final Venue venue = this.mMarkers.get(marker);
        this.mSelectedVenue = venue;

        this.mPopupView.setTag(venue);
        final TextView tvName = (TextView) this.mPopupView.findViewById(R.id.tv_popup_name);
        tvName.setText(venue.getName());

        final TextView tvDescription = (TextView) this.mPopupView.findViewById(R.id.tv_popup_description);
        tvDescription.setText(venue.getDescription());

        final TextView tvDistance = (TextView) this.mPopupView.findViewById(R.id.tv_popup_distance);
        tvDistance.setText(GeneralUtils.getLunchDistanceFormatted(this.mPopupView.getContext(), venue.getVenueLocation().getDistance()));

        final ImageView icon = (ImageView) this.mPopupView.findViewById(R.id.iv_popup_icon);
        final VenueIcon venueIcon = venue.getVenueCategory().getVenueIcon();
        Picasso
                .with(this.mPopupView.getContext())
                .load(venueIcon.getUrl())
                .transform(ImageUtils.getVenueCircleTransform(this.mPopupView.getContext()))
                .into(icon)
        ;
    }

    // =========================== Internal ==========================================

    private void configureMap(final Context context) {
        // Any Throwable from initialization is swallowed, so onCreate always goes on to create the
        // MapView.
        try {
            MapsInitializer.initialize(context);

        } catch (final Throwable ignored) {
            // ignore
        }
    }

    // ================================== Common =======================================

    private void updatePlace(final Marker marker) {
        // The previous marker is reset to the plain icon only when a different marker is tapped;
        // tapping the selected one just re-applies the selected icon and refreshes the popup.
        if ((null != this.mSelectedMarker) && !this.mSelectedMarker.equals(marker)) {
            this.mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_venue));
        }
        this.mSelectedMarker = marker;

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_venue));

        this.updatePopup(marker);
    }

    // ====================================================================================
    // Activity events
    // ====================================================================================

    public void onResume() {
        this.mMapView.onResume();
    }

    public void onPause() {
        this.mMapView.onPause();
    }

    public void onSaveInstanceState() {
        this.saveMapStateIfCan();
    }

    public void onLowMemory() {
        this.mMapView.onLowMemory();
    }

    public void onDestroy() {
        // State is saved before MapView.onDestroy so the bundle captures the live map. Clearing
        // mCreated afterwards makes a still-pending map-ready callback do nothing.
        this.saveMapStateIfCan();

        this.mMapView.onDestroy();
        this.mGoogleMap = null;
        this.mMapView = null;
        this.mCreated = false;
    }

    private void saveMapStateIfCan() {
        // Skipped once onDestroy has nulled the view, so a later onSaveInstanceState keeps the
        // bundle saved during destroy.
        if (this.mMapView != null) {
            // The bundle is reused and cleared before each save, so no keys from an earlier save
            // remain.
            if (null == this.mMapStateBundle) {
                this.mMapStateBundle = new Bundle();
            } else {
                this.mMapStateBundle.clear();
            }
            this.mMapView.onSaveInstanceState(this.mMapStateBundle);
        }
    }

    // ================================== Parcelable =======================================

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Marker byte that the Parcel constructor checks before reading the other two values.
        dest.writeByte((byte) 1);
        // written even when null so that the reader stays aligned
        dest.writeParcelable(mMapStateBundle, flags);
        dest.writeSerializable(mSelectedVenue);
    }

    private VenuesMapViewModel(Parcel in) {
        // Reads must follow the write order: marker byte, then bundle, then venue. Any marker
        // value other than 1 leaves both fields null.
        byte tmpMapStateBundleNull = in.readByte();
        if (1 == tmpMapStateBundleNull) {
            // The Bundle class loader is supplied so the nested bundle can be unparcelled.
            mMapStateBundle = in.readParcelable(Bundle.class.getClassLoader());
            mSelectedVenue = (Venue) in.readSerializable();
        }
    }

    /**
     * Required by Parcelable to rebuild instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<VenuesMapViewModel> CREATOR = new Parcelable.Creator<VenuesMapViewModel>() {
        @Override
        public VenuesMapViewModel createFromParcel(Parcel in) {
            return new VenuesMapViewModel(in);
        }

        @Override
        public VenuesMapViewModel[] newArray(int size) {
            return new VenuesMapViewModel[size];
        }
    };
}
