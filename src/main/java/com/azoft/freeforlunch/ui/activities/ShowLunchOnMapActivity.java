/*
 * Shows the place of a single lunch on an embedded map, with a marker and an info popup. The lunch
 * is read from the launch intent, the Maps SDK is initialized and the MapView is created. When the
 * map becomes ready asynchronously, the UI settings are applied, a marker is placed, the camera is
 * centered and the popup is filled from the lunch's place name and address. Resume, pause,
 * low-memory and destroy calls are forwarded to the MapView, which a MapView hosted directly in an
 * activity requires.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.squareup.picasso.Picasso;

public class ShowLunchOnMapActivity extends BaseActivity {
	/**
	 * Camera zoom applied when centering on the lunch.
	 */
	private static final int DEFAULT_ZOOM = 15;
	/**
	 * Callers should use this constant or getShowLunchOnMapActivityIntent rather than repeating
	 * the key string.
	 */
	public static final String EXTRA_LUNCH = "CreateVenueActivity.EXTRA_LUNCH";
	/**
	 * Assigned only in onMapReady and null until then, so setMarker must run after initGoogleMap.
	 */
	private GoogleMap mGoogleMap;
	@InjectView(R.id.mv_venues)
	private MapView mMapView;

	@Override
	protected int getLayoutResource() {
		return R.layout.item_venues_map;
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Lunch lunch = (Lunch) getIntent().getSerializableExtra(EXTRA_LUNCH);
		if (lunch == null) {
			finish();
		}

		configureMap();
		// The MapView gets a fresh Bundle, not savedInstanceState, so map state is not restored;
		// marker and camera are rebuilt in onMapReady instead.
		mMapView.onCreate(new Bundle());
		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				initGoogleMap(googleMap);
				// Order matters: setMarker uses mGoogleMap, which initGoogleMap assigns.
				setMarker(lunch);
			}
		});
	}

	private void initGoogleMap(final GoogleMap googleMap) {
		mGoogleMap = googleMap;
		mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
	}

	private void setMarker(final Lunch lunch) {
		final LatLng latLng = new LatLng(lunch.getLat(), lunch.getLng());
		final MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_venue));
		mGoogleMap.addMarker(markerOptions);
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
		updatePopup(lunch);
	}

	private void configureMap() {
		// BitmapDescriptorFactory needs the Maps SDK initialized; a failure here is swallowed so
		// the activity still opens.
		try {
			MapsInitializer.initialize(this);
		} catch (final Throwable ex) {
			// intercept google play services exception, because it CAN be thrown
		}
	}

	/**
	 * Fills the popup views in the layout from the lunch; the distance field is hidden because no
	 * user location is used on this screen.
	 */
	private void updatePopup(final Lunch lunch) {
		final TextView titleHolder = (TextView) findViewById(R.id.tv_popup_name);
		titleHolder.setText(lunch.getPlaceName());
		final TextView addressHolder = (TextView) findViewById(R.id.tv_popup_description);
		addressHolder.setText(lunch.getLocAddress());
		findViewById(R.id.tv_popup_distance).setVisibility(View.GONE);

		final ImageView iconView = (ImageView) findViewById(R.id.iv_popup_icon);
		// Loads a bundled drawable through Picasso to apply the circular venue transform, with the
		// same drawable as the placeholder.
		Picasso.with(this).load(R.drawable.ic_list_to_map).placeholder(R.drawable.ic_list_to_map).transform(ImageUtils.getVenueCircleTransform(this)).into(iconView);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// The MapView is destroyed before super.onDestroy, the reverse of creation order.
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Builds the launch intent with the lunch as a serializable extra under EXTRA_LUNCH.
	 */
	public static Intent getShowLunchOnMapActivityIntent(final Context context, final Lunch lunch) {
		return new Intent(context, ShowLunchOnMapActivity.class).putExtra(EXTRA_LUNCH, lunch);
	}
}
