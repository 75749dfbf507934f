/*
 * Shows the chosen address on a map with a popup of its street and house number, lets the user
 * type a venue name, and posts a create-venue event carrying the user token, address and name. The
 * address arrives as an intent extra, and without it the screen closes at once. The map loads
 * asynchronously, and the popup adapter and marker are set up only once it is ready. Event
 * callbacks drive the progress indicator and error handling, and a returned venue goes back to the
 * caller as the activity result.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.data.Venue;
import com.azoft.freeforlunch.events.CreateVenueEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mig35.injectorlib.utils.inject.InjectView;

public class CreateVenueActivity extends BaseAuthActivity {

    /**
     * Key for the Address that this screen requires, set by createCreateVenueActivity.
     */
    public static final String EXTRA_ADDRESS = "CreateVenueActivity.EXTRA_ADDRESS";
    /**
     * Key under which the created Venue is returned with RESULT_OK.
     */
    public static final String EXTRA_VENUE = "CreateVenueActivity.EXTRA_VENUE";
    private static final int DEFAULT_ZOOM = 15;

    @InjectView(R.id.mv_venues)
    private MapView mMapView;

    private GoogleMap mGoogleMap;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_create_venue;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {

        final Address address = getIntent().getParcelableExtra(EXTRA_ADDRESS);

        // A missing address leaves nothing to place or send, so the screen closes before any map
        // or view setup.
        if (null == address) {
            finish();
            return;
        }

        configureMap();

        // The map view is created from a fresh empty bundle, so no earlier map state is restored.
        mMapView.onCreate(new Bundle());
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The adapter must be in place and mGoogleMap assigned before setMarker runs,
                // since setMarker uses mGoogleMap and opens the info window.
                initGoogleMap(googleMap, address);
                setMarker(address);
            }
        });

        final EditText venueNameView = (EditText) findViewById(R.id.et_name_id);

        findViewById(R.id.iv_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Trimming makes a name of only spaces empty, so isValid rejects it.
                final String name = venueNameView.getText()
                        .toString()
                        .trim();
                // The enabled check drops taps while the button is disabled.
                if (v.isEnabled() && isValid(name)) {
                    Events.create(R.id.event_foursquare_create_venue)
                            .data(new CreateVenueEvent(getUserToken(), address, name))
                            .postTo(CreateVenueActivity.this);
                }
            }
        });
    }

    @Events.Callback(R.id.event_foursquare_create_venue)
    private void onCallbackGetLocationFromAddress(final EventCallback callback) {
        // The branches are exclusive, so each callback takes only the first state it matches; the
        // progress shown on start is keyed by the class name and hidden with the same key on
        // finish.
        if (callback.isStarted()) {

            showProgress(getClass().getName());
        }

        else if (callback.isError()) {

            ServerErrorHandler.handleServerException(callback.getError(), this);
        }

        else if (callback.isFinished()) {

            hideProgress(getClass().getName());
        }

        else if (callback.isResult()) {

            // The result is cast to Venue and returned under EXTRA_VENUE before the screen closes.
            final Venue venue = (Venue) callback.getResult();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VENUE, venue));
            finish();
        }
    }

    private boolean isValid(final String venueName) {

        final boolean result;
        // An empty name shows a hint toast and blocks the event.
        if (venueName == null || venueName.isEmpty()) {
            showToast(R.string.hint_input_name_venue);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private void initGoogleMap(final GoogleMap map, final Address address) {
        mGoogleMap = map;
        mGoogleMap.getUiSettings()
                .setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings()
                .setCompassEnabled(true);
        mGoogleMap.getUiSettings()
                .setMapToolbarEnabled(false);

        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                final View view;
                // With no street and no house number the adapter returns null, and the map falls
                // back to getInfoContents, which also returns null, so the default window is used.
                if (getLocAddress(address).isEmpty()) {
                    view = null;
                } else {
                    // The map view is passed as parent only to resolve layout params; the popup is
                    // not attached to it.
                    view = LayoutInflater.from(CreateVenueActivity.this)
                            .inflate(R.layout.item_map_popup, mMapView, false);
                    ((TextView) view.findViewById(R.id.tv_address)).setText(getLocAddress(address));
                }
                return view;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                return null;
            }
        });
    }

    /**
     * Joins the street and house number with a comma, skipping null parts: "Main St" and "12" give
     * "Main St, 12", only "12" gives "12", and neither gives "".
     */
    private String getLocAddress(final Address address) {
        final StringBuilder addressToOutput = new StringBuilder();
        if (address.getThoroughfare() != null) {
            addressToOutput.append(address.getThoroughfare());
        }

        if (address.getSubThoroughfare() != null) {
            if (addressToOutput.length() != 0) {
                addressToOutput.append(", ");
            }
            addressToOutput.append(address.getSubThoroughfare());
        }
        return addressToOutput.toString();
    }

    private void setMarker(final Address address) {
        final LatLng position = new LatLng(address.getLatitude(), address.getLongitude());
        // The camera centers on the address at zoom 15 before the marker is added.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM));

        final MarkerOptions markerOption = new MarkerOptions().position(position)
                .draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_venue));

        final Marker addressMarker = mGoogleMap.addMarker(markerOption);
        addressMarker.showInfoWindow();
    }

    private void configureMap() {
        try {
            // Any failure while initializing maps is ignored, so the screen still opens.
            MapsInitializer.initialize(this);
        } catch (final Throwable ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle calls forwarded to it here and in the methods
        // below.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own destroy.
        mMapView.onDestroy();
        super.onDestroy();
    }

    public static Intent createCreateVenueActivity(final Context packageContext, final Address address) {
        return (new Intent(packageContext, CreateVenueActivity.class)).putExtra(EXTRA_ADDRESS, address);
    }
}
