/*
 * Keeps a Google Maps view in step with lunch and user data. Lunches are grouped by exact position
 * into one marker each, users get one marker each, and avatars fetched with Picasso are painted
 * onto those markers when they arrive. onCreate wires the MapView and touch container; once
 * getMapAsync delivers the map, initGoogleMap installs listeners and doMapPendingUpdates replays
 * any lunch data or camera request that came earlier. Camera idle events that follow user gestures
 * are posted on the Events bus and prune distant lunch markers, while programmatic moves are
 * flagged so their idle event is skipped. The two marker maps are the shared state: the public
 * update methods, the filters and the avatar loader targets all read them, and every removal loop
 * pairs an entry removal with Marker.remove.
 */
package com.azoft.freeforlunch.viewmodel;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.CustomConcurrentMap;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.adapters.InfoWindowMapAdapter;
import com.azoft.freeforlunch.ui.fragments.SearchLunchesFragment;
import com.azoft.freeforlunch.ui.views.MapTouchContainerView;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.Pair;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.time4j.PlainTimestamp;

/**
 * Map implementation of SearchLunchesViewModel; as a Parcelable it carries only mMapStateBundle,
 * so markers and pending requests are rebuilt after recreation.
 */
public class SearchLunchesMapViewModel implements SearchLunchesViewModel, Parcelable {

    /**
     * Posted with no data whenever the camera starts moving; the reason code is ignored, so
     * programmatic moves post it as well.
     */
    public static final String EVENT_MAP_LOCATION_CHANGED_STARTED = "SearchLunchesMapViewModel.EVENT_MAP_LOCATION_CHANGED_STARTED";
    /**
     * Posted after an idle callback that was neither programmatic nor during a touch, with the
     * camera target and MapUtils.getRadius as data.
     */
    public static final String EVENT_MAP_LOCATION_CHANGED = "SearchLunchesMapViewModel.EVENT_MAP_LOCATION_CHANGED";

    /**
     * Limit handed to the user marker map; the lunch marker map gets 180 / 6 = 30.
     */
    public static final int MAX_MARKERS_COUNT = 180;
    public static final int OVERHEAD_STATEMENT = 200;
    /**
     * Each marker holds every lunch at its exact LatLng; these lists are edited in place when
     * lunches expire or are removed by id.
     */
    private final CustomConcurrentMap<Marker, List<Lunch>> mLunchMarkers = new CustomConcurrentMap<>(MAX_MARKERS_COUNT / 6);
    /**
     * One entry per drawn user marker; the loader targets keep an unmodifiable view of this map to
     * check that their marker is still tracked.
     */
    private final CustomConcurrentMap<Marker, UserForMap> mUserMarkers = new CustomConcurrentMap<>(MAX_MARKERS_COUNT);

    private MapTouchContainerView mMapTouchContainerView;
    private SearchLunchesFragment mFragment;
    private InfoWindowMapAdapter mInfoWindowMapAdapter;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * True between onCreate and onDestroy; onMapReady ignores a map delivered outside that window.
     */
    private boolean mCreated;
    /**
     * Lunch data that arrived before the GoogleMap existed; a newer setData call replaces it.
     */
    private PendingMapData mPendingMapData;
    /**
     * Requested camera target; used only when both parts are set, and cleared after each applied
     * move.
     */
    private Double mPendingCameraUpdateLat, mPendingCameraUpdateLng;
    /**
     * Radius handed to the MapUtils west and east point helpers to frame the camera; null keeps
     * the current zoom.
     */
    private Long mPendingCameraUpdateRadius;
    /**
     * Set right before each moveCamera so the next idle callback is treated as programmatic and
     * not reported.
     */
    private boolean mProgramChange;
    /**
     * True while a finger is down on the touch container.
     */
    private boolean mUserInteractMap;
    /**
     * Saved MapView state, filled by saveMapStateIfCan or the parcel constructor and handed to
     * MapView.onCreate.
     */
    private Bundle mMapStateBundle;

    private final GoogleMap.OnCameraIdleListener mOnCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // A programmatic move consumes exactly one idle callback. Idle callbacks are also
            // ignored while mUserInteractMap is true, which is between a touch ACTION_DOWN and
            // ACTION_UP or ACTION_CANCEL on the container view.
            if (mProgramChange) {
                mProgramChange = false;
            } else if (!mUserInteractMap) {
                onMapLocationChanged(mGoogleMap.getCameraPosition());
            }
        }
    };

    /**
     * Fires for every cause of movement, so listeners learn a move began before knowing whether it
     * will be reported on idle.
     */
    private final GoogleMap.OnCameraMoveStartedListener mOnCameraMoveStartedListener = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int i) {
            Events.create(EVENT_MAP_LOCATION_CHANGED_STARTED).post();
        }
    };
    /**
     * Keeps at most one info window open. A click on the marker whose window is open only closes
     * it; any other click closes the old window before opening the new one. Returning true stops
     * the map's default click handling, which would otherwise move the camera and open the window
     * itself.
     */
    private final GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        // Last marker this listener opened a window for; cleared only when that same marker is
        // clicked while its window shows.
        private Marker mSelectedMarker;

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Drops the clicked marker to z-index 0, below lunch markers and VIP user markers,
            // which are created at 1.
            marker.setZIndex(0);
            if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown()) {
                mSelectedMarker.hideInfoWindow();
                // A second click on the open marker toggles it off and returns without reopening.
                if (mSelectedMarker.equals(marker)) {
                    mSelectedMarker = null;
                    return true;
                }
            }
            // User markers open the user popup and disable the fragment menu; lunch markers
            // instead close any user popup, so only one overlay is shown at a time.
            if (mUserMarkers.get(marker) != null) {
                onUserMarkerClick(marker);
                marker.showInfoWindow();
                mSelectedMarker = marker;
                mFragment.disableMenu();
            } else {
                mSelectedMarker = marker;
                //hide if need
                if (mMapTouchContainerView.isUserPopupVisible()) {
                    mMapTouchContainerView.hideUserPopup();
                }

                marker.showInfoWindow();

            }
            return true;
        }
    };

    public SearchLunchesMapViewModel() {
    }

    /**
     * Mirrors writeToParcel: a leading byte of 1 means a Bundle follows.
     */
    private SearchLunchesMapViewModel(final Parcel in) {
        if (1 == in.readByte()) {
            mMapStateBundle = in.readParcelable(Bundle.class.getClassLoader());
        }
    }

    @Override
    public void onCreate(final View rootView, final Fragment fragment) {
        // Marked first so a later onMapReady is accepted.
        mCreated = true;

        mFragment = (SearchLunchesFragment) fragment;
        mMapView = (MapView) rootView.findViewById(R.id.map);

        mMapTouchContainerView = (MapTouchContainerView) rootView.findViewById(R.id.v_map_touch);

        mInfoWindowMapAdapter = new InfoWindowMapAdapter(mMapTouchContainerView, fragment);
        // Emptied so entries from an earlier view do not linger; markers are added again once the
        // new map is ready.
        mLunchMarkers.clear();
        mUserMarkers.clear();
        configureMap(rootView.getContext());

        // Holding the flag true while MapView restores mMapStateBundle makes the idle listener
        // skip any callback delivered in that window.
        mUserInteractMap = true;
        mMapView.onCreate(mMapStateBundle);
        mUserInteractMap = false;

        // Returning false leaves every touch to the map; the listener only tracks whether a
        // gesture is in progress.
        mMapTouchContainerView.setOnListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mUserInteractMap = true;
                } else if (MotionEvent.ACTION_UP == event.getAction()
                        || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    mUserInteractMap = false;
                }
                return false;
            }
        });

        // initGoogleMap must run first, since doMapPendingUpdates does nothing while mGoogleMap is
        // null.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                if (mCreated) {
                    initGoogleMap(googleMap);
                    doMapPendingUpdates();
                }
            }
        });
    }

    /**
     * Stores the map, enables gestures, compass and zoom controls, turns the map toolbar off, and
     * installs the info window adapter plus the idle, click and move-started listeners this class
     * depends on.
     */
    private void initGoogleMap(final GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

        mGoogleMap.setInfoWindowAdapter(mInfoWindowMapAdapter);
        mGoogleMap.setOnCameraIdleListener(mOnCameraIdleListener);
        mGoogleMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mGoogleMap.setOnCameraMoveStartedListener(mOnCameraMoveStartedListener);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                mMapTouchContainerView.onMapClicked();
            }
        });
        // Bottom padding shifts the map's controls and camera framing up by
        // R.dimen.map_padding_bottom.
        mGoogleMap.setPadding(0, 0, 0, mFragment.getResources().getDimensionPixelSize(R.dimen.map_padding_bottom));

        // With no user markers yet the fragment is asked to check location permissions;
        // initMyLocation is the public entry that turns the my-location layer on.
        if (mUserMarkers.isEmpty()) {
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {
        mFragment.checkLocationPermissions();
    }

    /**
     * Has no effect before the map is ready.
     */
    public void initMyLocation() {
        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Before the map exists the list is kept, replacing any older pending list; afterwards pending
     * data is dropped and the list is applied at once.
     */
    @Override
    public void setData(final List<Lunch> markers, final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
        if (mGoogleMap == null) {
            mPendingMapData = new PendingMapData(markers, null, fullSearchTime);
        } else {
            mPendingMapData = null;
            setDataLunches(markers, fullSearchTime);
        }
    }

    /**
     * Applies a lunch list in a set order: existing markers are first pruned of started lunches
     * and given fresh icons, then the new list is grouped by position, leaving out positions that
     * already have a marker, then the info window adapter gets the union of both, and finally one
     * marker per non-empty new group is added.
     */
    private void setDataLunches(final Iterable<Lunch> lunches, final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
        final Context context = mMapView.getContext().getApplicationContext();
        removeOldLunchesFromMap(lunches, context, fullSearchTime);
        final Map<LatLng, List<Lunch>> newLunchLocations = createNewLunchesForMap(lunches);
        mInfoWindowMapAdapter.setLocationsWithLunches(concatOldMapAndNewLunches(newLunchLocations));
        final int userIconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_size);
        for (final Map.Entry<LatLng, List<Lunch>> entry : newLunchLocations.entrySet()) {
            // Checked before each group, so once mLunchMarkers reports full the remaining groups
            // get no marker in this call.
            if (mLunchMarkers.isFill()) {
                break;
            }
            final LatLng location = entry.getKey();
            final List<Lunch> locationLunches = entry.getValue();
            Lunch singleLunch = null;
            final MarkerOptions options = new MarkerOptions().position(location).draggable(false).zIndex(1);
            // A group is empty when createNewLunchesForMap skipped every lunch at a position that
            // already had a marker.
            if (!locationLunches.isEmpty()) {
                // A single lunch gets a plain icon but starts hidden; MapAvaLoaderTarget shows it
                // once the owner's avatar is drawn into the icon.
                if (1 == locationLunches.size()) {
                    singleLunch = locationLunches.get(0);
                    Bitmap bitmap = MapUtils.generateLunchIcon(context, singleLunch.getStartDate(), fullSearchTime.first, fullSearchTime.second);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    options.visible(false);
                } else {
                    //find earliest
                    PlainTimestamp earliestTime = locationLunches.get(0).getStartDate();
                    // Keeps the first of equal times; e.g. starts of 12:30, 12:00 and 12:00 yield
                    // the second lunch's 12:00 and a group size of 3.
                    for (final Lunch lunch : locationLunches) {
                        if (earliestTime.isAfter(lunch.getStartDate())) {
                            earliestTime = lunch.getStartDate();
                        }
                    }
                    // The cluster icon is generated from the group size and earliest start, placed
                    // within the search window fullSearchTime.first to fullSearchTime.second.
                    final Bitmap bitmap = MapUtils.generateLunchIcon(context, locationLunches.size(), earliestTime, fullSearchTime.first, fullSearchTime.second);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
                // Registered before the avatar load starts, so the target's containsKey check can
                // pass when the bitmap arrives.
                final Marker marker = mGoogleMap.addMarker(options);
                mLunchMarkers.put(marker, locationLunches);
                if (null != singleLunch) {
                    User ownerUser = singleLunch.getOwnerUser();
                    if (ownerUser.getAvatarFileUrl() != null) {
                        // The width parameter derived from userIconSize is appended to the URL,
                        // and Picasso resizes to the same dimension.
                        final Target target = new MapAvaLoaderTarget(context, mLunchMarkers, marker, singleLunch.getStartDate(),
                                fullSearchTime);
                        ServerConnector.getPicasso()
                                .load(ownerUser.getIconFileUrl() + GeneralUtils.getWidthParamForImage(userIconSize))
                                .resizeDimen(R.dimen.map_marker_ava_size, R.dimen.map_marker_ava_size)
                                .into(target);
                    }
                }
            }
        }
    }

    /**
     * Removes each user marker whose user id is in idsForRemove, taking the Marker off the map and
     * the entry out through the iterator; unlike setDataUsers it runs even before the map is
     * ready.
     */
    public void removeIds(ArrayList<Long> idsForRemove) {
        //remove not availabel users
        for (Iterator<Map.Entry<Marker, UserForMap>> iterator = mUserMarkers.entrySet().iterator(); iterator
                .hasNext(); ) {
            Map.Entry<Marker, UserForMap> entry = iterator.next();
            UserForMap userForMap = entry.getValue();
            if (idsForRemove.contains(userForMap.getId())) {
                entry.getKey().remove();
                iterator.remove();
            }
        }
    }

    /**
     * Does nothing until the map exists; otherwise drops users listed for removal and then draws
     * markers for the new locations.
     */
    public void setDataUsers(Map<LatLng, UserForMap> newUserLocations, ArrayList<Long> idsForRemove) {
        if (mGoogleMap != null) {
            //remove not availabel users
            for (Iterator<Map.Entry<Marker, UserForMap>> iterator = mUserMarkers.entrySet().iterator(); iterator
                    .hasNext(); ) {
                Map.Entry<Marker, UserForMap> entry = iterator.next();
                UserForMap userForMap = entry.getValue();
                if (idsForRemove.contains(userForMap.getId())) {
                    entry.getKey().remove();
                    iterator.remove();
                }
            }

            setDataUsers(newUserLocations);
        }
    }

    /**
     * Draws markers in the map's iteration order and stops once mUserMarkers reports full.
     */
    private void setDataUsers(Map<LatLng, UserForMap> newUserLocations) {
        final Context context = mMapView.getContext().getApplicationContext();
        for (final Map.Entry<LatLng, UserForMap> entry : newUserLocations.entrySet()) {
            if (mUserMarkers.isFill()) {
                break;
            }
            final LatLng location = entry.getKey();
            final UserForMap userForMap = entry.getValue();
            drawUserMarker(context, location, userForMap);
        }

    }

    /**
     * Adds a hidden marker, VIP users at z-index 1 above others at 0, registers it, and, when an
     * avatar URL exists, starts a load whose target shows the marker. Returns the marker so
     * callers can anchor the popup to it.
     */
    private Marker drawUserMarker(Context context, LatLng location, UserForMap userForMap) {
        //draw marker
        final int userIconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_size);
        final MarkerOptions options = new MarkerOptions().position(location).draggable(false).visible(false).zIndex(userForMap.isVip() ? 1 : 0);
        final Marker marker = mGoogleMap.addMarker(options);
        mUserMarkers.put(marker, userForMap);
        if (userForMap.getAvatarFileUrl() != null) {
            final Target target;
            if (userForMap.isVip()) {
                target = new MapVipUserAvaLoaderTarget(context, marker, mUserMarkers);
            } else {
                target = new MapUserAvaLoaderTarget(context, marker, mUserMarkers);
            }
            ServerConnector.getPicasso()
                    .load(userForMap.getAvatarFileUrl() + GeneralUtils.getWidthParamForImage(userIconSize))
                    .into(target);
        }
        return marker;
    }

    /**
     * The false flag is passed as given to showUserPopup; showUserOnMap passes true.
     */
    private void onUserMarkerClick(Marker marker) {
        //open popup and update it
        mMapTouchContainerView.showUserPopup(marker, mUserMarkers.get(marker), false);
    }

    public void setUserPopupEnabled(boolean enabled) {
        mMapTouchContainerView.setEnabledPopupActions(enabled);
    }

    public void updateUserStatus(UserForMap userForMap) {
        mMapTouchContainerView.updateUserFriendStatus(userForMap);
    }

    @Override
    public void notifyDataChanged() {
    }

    /**
     * Records the target and applies it at once when the map is ready; otherwise onMapReady
     * applies it through doMapPendingUpdates.
     */
    public void moveTo(final LatLng location) {
        mPendingCameraUpdateLat = location.latitude;
        mPendingCameraUpdateLng = location.longitude;
        doMapPendingUpdates();
    }

    /**
     * A radius with no pending target frames the current camera center.
     */
    public void zoomTo(final long radius) {
        mPendingCameraUpdateRadius = radius;
        doMapPendingUpdates();
    }

    /**
     * Posts the new center and radius, then prunes far lunch markers.
     */
    private void onMapLocationChanged(final CameraPosition cameraPosition) {
        if (mGoogleMap != null) {
            Events.create(EVENT_MAP_LOCATION_CHANGED).data(cameraPosition.target,
                    MapUtils.getRadius(mGoogleMap)).post();
            filterLunchMarkers();
        }
    }

    /**
     * Removes lunch markers farther from the visible center than twice the current radius; e.g. a
     * radius of 1500 becomes 3000 by the left shift. Reached only through onMapLocationChanged
     * after its null check, so the unboxed radius is non-null here.
     */
    private void filterLunchMarkers() {
        final LatLng center = getCenter();
        final long radius = getCurrentRadius() << 1;
        for (final Iterator<Map.Entry<Marker, List<Lunch>>> iterator = mLunchMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Marker, List<Lunch>> entry = iterator.next();
            if (MapUtils.getDistance(entry.getKey().getPosition(), center) > radius) {
                entry.getKey().remove();
                iterator.remove();
            }
        }
    }

    /**
     * Null before the map is ready, so callers that unbox it should check isAvailableGoogleMap
     * first.
     */
    public Long getCurrentRadius() {
        return mGoogleMap != null ? MapUtils.getRadius(mGoogleMap) : null;
    }

    /**
     * Replays pending lunch data, then any camera request. A target is used only when both
     * latitude and longitude are set; otherwise the current camera target is kept, e.g.
     * zoomTo(1000) alone frames the present center between points 1000 to its west and east.
     * Pending camera fields are cleared after the move even if newLatLngBounds throws, so that
     * request is dropped.
     */
    private void doMapPendingUpdates() {
        if (mGoogleMap != null) {
            if (mPendingMapData != null) {
                // setData now sees a map and clears mPendingMapData itself.
                setData(mPendingMapData.mLunches, mPendingMapData.mFullSearchTime);
            }
            if (mPendingCameraUpdateLng != null
                    || mPendingCameraUpdateLat != null
                    || mPendingCameraUpdateRadius != null) {
                final LatLng latLng;
                if (mPendingCameraUpdateLat != null && mPendingCameraUpdateLng != null) {
                    latLng = new LatLng(mPendingCameraUpdateLat, mPendingCameraUpdateLng);
                } else {
                    latLng = mGoogleMap.getCameraPosition().target;
                }
                // Flags the move so its idle callback is not reported as a user change.
                mProgramChange = true;
                if (mPendingCameraUpdateRadius == null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Bounds spanning the center and its west and east points set the horizontal
                    // extent to the requested radius on each side; padding 0 lets them reach the
                    // view edges.
                    builder.include(latLng);
                    builder.include(MapUtils.getPointInTheWest(latLng, mPendingCameraUpdateRadius));
                    builder.include(MapUtils.getPointInTheEast(latLng, mPendingCameraUpdateRadius));
                    try {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                    } catch (final IllegalStateException e) {
                        // map may not be laid out yet
                    }
                }

                // move again if the camera didn't end up at the requested location
                validateMovedLocation(latLng);

                // Cleared only after validateMovedLocation, which still reads
                // mPendingCameraUpdateRadius.
                mPendingCameraUpdateLng = null;
                mPendingCameraUpdateLat = null;
                mPendingCameraUpdateRadius = null;
            }
        }
    }

    /**
     * Uses Location.distanceBetween, which yields metres, to measure how far the camera target
     * landed from the requested point; when it is more than 5 m off, the same move is repeated
     * once and again flagged as programmatic.
     */
    private void validateMovedLocation(LatLng latLng) {
        float[] tmpDistance = new float[1];
        Location.distanceBetween(latLng.latitude, latLng.longitude, mGoogleMap.getCameraPosition().target.latitude,
                mGoogleMap.getCameraPosition().target.longitude, tmpDistance);
        if (5 < tmpDistance[0]) {
            mProgramChange = true;
            if (mPendingCameraUpdateRadius == null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(latLng);
                builder.include(MapUtils.getPointInTheWest(latLng, mPendingCameraUpdateRadius));
                builder.include(MapUtils.getPointInTheEast(latLng, mPendingCameraUpdateRadius));
                try {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                } catch (final IllegalStateException e) {
                    // map may not be laid out yet
                }
            }
        }
    }

    /**
     * Decides per existing user marker whether to keep it, given users. Besides the case already
     * described, an equal user at the same position keeps the marker, and any listed user with
     * isNotDeleteFromMap keeps it too. Otherwise the marker is removed unless its own user has
     * isNotDeleteFromMap; e.g. a marker for B checked against the list [A], neither flagged, is
     * removed.
     */
    private void removeOldUsersFromMap(final Iterable<UserForMap> users) {
        for (final Iterator<Map.Entry<Marker, UserForMap>> iterator = mUserMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Marker, UserForMap> item = iterator.next();
            final UserForMap checkedUser = item.getValue();
            boolean equals = false;
            for (final UserForMap user : users) {
                // The marker is removed so it can be redrawn only when the list holds an equal
                // user and its latitude or longitude differs bitwise.
                if (user.equals(checkedUser)
                        && (Double.doubleToLongBits(user.getLocLat()) != Double.doubleToLongBits(checkedUser.getLocLat())
                        || Double.doubleToLongBits(user.getLocLng()) != Double.doubleToLongBits(checkedUser.getLocLng()))) {
                    item.getKey().remove();
                    iterator.remove();
                    equals = true;
                } else if (user.equals(checkedUser)) {
                    equals = true;
                } else if (user.isNotDeleteFromMap()) {
                    equals = true;
                }
            }
            if (!equals && !checkedUser.isNotDeleteFromMap()) {
                item.getKey().remove();
                iterator.remove();
            }
        }
    }

    /**
     * Takes every user marker off the map and out of mUserMarkers.
     */
    public void removeAllUsers() {
        for (final Iterator<Map.Entry<Marker, UserForMap>> iterator = mUserMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Marker, UserForMap> item = iterator.next();
            final Marker marker = item.getKey();
            marker.remove();
            iterator.remove();
        }
    }

    /**
     * Takes every lunch marker off the map and out of mLunchMarkers.
     */
    public void removeAllLunches() {
        for (final Iterator<Map.Entry<Marker, List<Lunch>>> iterator = mLunchMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Marker, List<Lunch>> item = iterator.next();
            final Marker marker = item.getKey();
            marker.remove();
            iterator.remove();
        }
    }

    /**
     * Groups lunches by exact LatLng. A lunch whose position already has a lunch marker is left
     * out, yet its position still gets an empty list; e.g. two lunches at a fresh position give
     * one list of 2, while one lunch at an occupied position gives an empty list. The marker scan
     * runs once per lunch.
     */
    private Map<LatLng, List<Lunch>> createNewLunchesForMap(final Iterable<Lunch> lunches) {
        final Map<LatLng, List<Lunch>> newLunchLocations = new HashMap<>();
        for (final Lunch lunch : lunches) {
            final LatLng lunchLocation = new LatLng(lunch.getLat(), lunch.getLng());
            List<Lunch> lunchInLocation = newLunchLocations.get(lunchLocation);
            if (lunchInLocation == null) {
                lunchInLocation = new ArrayList<>();
                newLunchLocations.put(lunchLocation, lunchInLocation);
            }
            boolean found = false;
            for (final Map.Entry<Marker, List<Lunch>> mapMarkerWithLunches : mLunchMarkers.entrySet()) {
                if (mapMarkerWithLunches.getKey().getPosition().equals(lunchLocation)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                lunchInLocation.add(lunch);
            }
        }
        return newLunchLocations;
    }

    /**
     * Drops lunches that started before GeneralUtils.getDateForStartedLunches from each marker's
     * list in place. A marker left empty is removed; with one lunch left, its owner's avatar is
     * reloaded so MapAvaLoaderTarget redraws the single-lunch icon; with more, the cluster icon is
     * rebuilt from the new size and earliest start.
     */
    private void removeOldLunchesFromMap(final Iterable<Lunch> lunches, final Context context, final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
        final int userIconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_size);
        final PlainTimestamp now = GeneralUtils.getDateForStartedLunches();
        for (final Iterator<Map.Entry<Marker, List<Lunch>>> iterator = mLunchMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Marker, List<Lunch>> entry = iterator.next();
            final List<Lunch> markerLunches = entry.getValue();
            for (final Iterator<Lunch> lunchIterator = markerLunches.iterator(); lunchIterator.hasNext(); ) {
                final Lunch lunch = lunchIterator.next();
                if (lunch.getStartDate().isBefore(now)) {
                    lunchIterator.remove();
                }
            }
            if (markerLunches.isEmpty()) {
                entry.getKey().remove();
                iterator.remove();
            } else {
                if (1 == markerLunches.size()) {
                    final Lunch singleLunch = markerLunches.get(0);
                    User ownerUser = singleLunch.getOwnerUser();
                    if (ownerUser.getAvatarFileUrl() != null) {
                        final Target target = new MapAvaLoaderTarget(context, mLunchMarkers, entry.getKey(), singleLunch.getStartDate(), fullSearchTime);
                        ServerConnector.getPicasso()
                                .load(ownerUser.getIconFileUrl() + GeneralUtils.getWidthParamForImage(userIconSize))
                                .resizeDimen(R.dimen.map_marker_ava_size, R.dimen.map_marker_ava_size)
                                .into(target);
                    }
                } else {
                    //find earliest
                    PlainTimestamp earliestTime = markerLunches.get(0).getStartDate();
                    for (final Lunch lunch : markerLunches) {
                        if (earliestTime.isAfter(lunch.getStartDate())) {
                            earliestTime = lunch.getStartDate();
                        }
                    }
                    final Bitmap bitmap = MapUtils.generateLunchIcon(context, markerLunches.size(), earliestTime, fullSearchTime.first, fullSearchTime.second);
                    entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
            }
        }
    }

    /**
     * Removes the lunch with lunchId from the first marker list holding it and refreshes that
     * marker the same way removeOldLunchesFromMap does; the break ends the scan after that marker.
     */
    public void removeLunchFromCache(Context context, long lunchId, Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
        for (final Iterator<Map.Entry<Marker, List<Lunch>>> iterator = mLunchMarkers.entrySet().iterator(); iterator.hasNext(); ) {
            final Map.Entry<Marker, List<Lunch>> entry = iterator.next();
            final List<Lunch> lunches = entry.getValue();
            boolean changed = false;
            for (final Iterator<Lunch> lunchIterator = lunches.iterator(); lunchIterator.hasNext(); ) {
                final Lunch lunch = lunchIterator.next();
                if (lunch.getId() == lunchId) {
                    lunchIterator.remove();
                    changed = true;
                }
            }

            if (changed) {
                if (lunches.isEmpty()) {
                    entry.getKey().remove();
                    iterator.remove();
                } else if (1 == lunches.size()) {
                    final int userIconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_size);
                    final Lunch singleLunch = lunches.get(0);
                    User ownerUser = singleLunch.getOwnerUser();
                    if (ownerUser.getAvatarFileUrl() != null) {
                        final Target target = new MapAvaLoaderTarget(context, mLunchMarkers, entry.getKey(), singleLunch.getStartDate(), fullSearchTime);
                        ServerConnector.getPicasso()
                                .load(ownerUser.getIconFileUrl() + GeneralUtils.getWidthParamForImage(userIconSize))
                                .resizeDimen(R.dimen.map_marker_ava_size, R.dimen.map_marker_ava_size)
                                .into(target);
                    }
                } else {
                    //find earliest
                    PlainTimestamp earliestTime = lunches.get(0).getStartDate();
                    for (final Lunch lunch : lunches) {
                        if (earliestTime.isAfter(lunch.getStartDate())) {
                            earliestTime = lunch.getStartDate();
                        }
                    }
                    final Bitmap bitmap = MapUtils.generateLunchIcon(context, lunches.size(), earliestTime, fullSearchTime.first, fullSearchTime.second);
                    entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
                break;
            }
        }
    }

    /**
     * Starts from the new groups and overwrites any shared position with the existing marker's
     * list. The HashMap copy shares the list objects, so later in-place edits to a marker's list
     * are seen through this map too.
     */
    private Map<LatLng, List<Lunch>> concatOldMapAndNewLunches(final Map<LatLng, List<Lunch>> newLunchLocations) {
        final Map<LatLng, List<Lunch>> allLunches = new HashMap<>(newLunchLocations);

        for (Map.Entry<Marker, List<Lunch>> entry : mLunchMarkers.entrySet()) {
            allLunches.put(entry.getKey().getPosition(), entry.getValue());
        }
        return allLunches;
    }

    /**
     * First prunes against just this user, which removes the user's marker if the position changed
     * and removes other users' markers unless either user has isNotDeleteFromMap. If a marker for
     * the user remains, the popup opens on the last matching one; otherwise a new marker is drawn,
     * if the map is ready, and the popup opens on it.
     */
    public void showUserOnMap(final UserForMap user, final Context context) {
        removeOldUsersFromMap(new ArrayList<>(Collections.singletonList(user)));
        if (mUserMarkers.values().contains(user)) {
            Marker marker = null;
            for (Map.Entry<Marker, UserForMap> entry : mUserMarkers.entrySet()) {
                if (entry.getValue().equals(user)) {
                    marker = entry.getKey();
                }
            }
            if (marker != null) {
                mMapTouchContainerView.showUserPopup(marker, user, true);
            }
        } else {
            if (mGoogleMap != null) {
                Marker marker = drawUserMarker(context, new LatLng(user.getLocLat(), user.getLocLng()), user);
                mMapTouchContainerView.showUserPopup(marker, user, true);
            }
        }
    }

    /**
     * Returns true only when a popup was open and has just been closed.
     */
    public boolean hideUserPopupVisible() {
        boolean wasVisible = false;
        if (mMapTouchContainerView.isUserPopupVisible()) {
            mMapTouchContainerView.hideUserPopup();
            wasVisible = true;
        }
        return wasVisible;
    }

    /**
     * Replaces every stored user equal to user and reloads the avatar for the last matching
     * marker; the popup is updated whether or not a marker was found. onlyScaleDown keeps Picasso
     * from enlarging images smaller than the target size.
     */
    public void updateUser(UserForMap user) {
        Marker marker = null;
        for (Map.Entry<Marker, UserForMap> entry : mUserMarkers.entrySet()) {
            if (entry.getValue().equals(user)) {
                marker = entry.getKey();
                entry.setValue(user);
            }
        }
        if (marker != null) {
            final Context context = mMapView.getContext();
            final int userIconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_ava_size);
            final Target target;
            if (user.isVip()) {
                target = new MapVipUserAvaLoaderTarget(context, marker, mUserMarkers);
            } else {
                target = new MapUserAvaLoaderTarget(context, marker, mUserMarkers);
            }
            ServerConnector.getPicasso()
                    .load(user.getAvatarFileUrl() + GeneralUtils.getWidthParamForImage(userIconSize))
                    .resizeDimen(R.dimen.map_marker_ava_size, R.dimen.map_marker_ava_size)
                    .onlyScaleDown()
                    .into(target);
        }
        //update popup if need
        mMapTouchContainerView.updateUser(user);
    }

    /**
     * For the user shown in the popup, finds stored entries equal to it; when the stored
     * coordinates are non-null and differ bitwise from the popup's copy, scrolls the popup to that
     * marker and refreshes it with the stored user.
     */
    public void checkAndUpdateUserPopupCoordinates() {
        if (mMapTouchContainerView.getSelectedUser() != null) {
            for (Map.Entry<Marker, UserForMap> entry : mUserMarkers.entrySet()) {
                if (entry.getValue().equals(mMapTouchContainerView.getSelectedUser())) {
                    UserForMap user = entry.getValue();
                    if (user.getLocLat() != null && user.getLocLng() != null &&
                            (Double.doubleToLongBits(user.getLocLat()) != Double.doubleToLongBits(
                                    mMapTouchContainerView.getSelectedUser().getLocLat())
                                    || Double.doubleToLongBits(user.getLocLng()) != Double.doubleToLongBits(
                                    mMapTouchContainerView.getSelectedUser().getLocLng()))) {
                        mMapTouchContainerView.scrollTo(entry.getKey());
                        mMapTouchContainerView.updateUser(entry.getValue());
                    }
                }
            }
        }

    }

    /**
     * Returns 0 before the map is ready.
     */
    public float getZoom() {
        return mGoogleMap == null ? 0 : mGoogleMap.getCameraPosition().zoom;
    }

    /**
     * Null before the map is ready; otherwise the center of the visible region's bounds.
     */
    public LatLng getCenter() {
        return mGoogleMap == null ? null : mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
    }

    /**
     * Returns the live map, so callers see and can change the markers this class tracks.
     */
    public Map<Marker, UserForMap> getUserMarkers() {
        return mUserMarkers;
    }

    public boolean isAvailableGoogleMap() {
        return mGoogleMap != null;
    }

    /**
     * Any Throwable from MapsInitializer is swallowed so onCreate continues.
     */
    private void configureMap(final Context context) {
        try {
            MapsInitializer.initialize(context);
        } catch (final Throwable throwable) {
            // ignored
        }
    }

    /**
     * The lifecycle forwards below expect onCreate to have run, since mMapView is null before it
     * and after onDestroy.
     */
    @Override
    public void onResume() {
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    /**
     * Only fills mMapStateBundle; writeToParcel is what persists it.
     */
    @Override
    public void onSaveInstanceState() {
        saveMapStateIfCan();
    }

    @Override
    public void onLowMemory() {
        mMapView.onLowMemory();
    }

    /**
     * Saves map state before the MapView is destroyed and nulled. The idle listener is detached so
     * late callbacks do not reach the nulled mGoogleMap, and mCreated = false makes a pending
     * onMapReady ignore its map.
     */
    @Override
    public void onDestroy() {
        saveMapStateIfCan();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mLunchMarkers.clear();
        mUserMarkers.clear();

        if (mGoogleMap != null) {
            mGoogleMap.setOnCameraIdleListener(null);
        }
        mGoogleMap = null;
        mMapView = null;
        mCreated = false;
        mPendingMapData = null;
        mPendingCameraUpdateLng = null;
        mPendingCameraUpdateLat = null;
        mPendingCameraUpdateRadius = null;
    }

    /**
     * Reuses one Bundle, cleared first, so keys from an earlier save do not survive.
     */
    private void saveMapStateIfCan() {
        if (mMapView != null) {
            if (mMapStateBundle == null) {
                mMapStateBundle = new Bundle();
            } else {
                mMapStateBundle.clear();
            }
            mMapView.onSaveInstanceState(mMapStateBundle);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A flag byte, then the bundle; the private constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        if (mMapStateBundle == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mMapStateBundle, flags);
        }
    }

    public static final Creator<SearchLunchesMapViewModel> CREATOR = new Creator<SearchLunchesMapViewModel>() {
        @Override
        public SearchLunchesMapViewModel createFromParcel(final Parcel in) {
            return new SearchLunchesMapViewModel(in);
        }

        @Override
        public SearchLunchesMapViewModel[] newArray(final int size) {
            return new SearchLunchesMapViewModel[size];
        }
    };

    /**
     * Paints a lunch owner's avatar into a single-lunch icon and shows the marker. Picasso keeps
     * only a weak reference to a Target, so sMarkerAvaTargets holds it strongly until the load
     * ends; it also maps each marker to the latest target built for it. An older target finishing
     * late finds containsValue(this) false and draws nothing.
     */
    private static final class MapAvaLoaderTarget implements Target {
        private static final Map<Marker, Target> sMarkerAvaTargets = new HashMap<>();
        private final Context mContext;
        private final Map<Marker, List<Lunch>> mMarkers;
        private final Marker mMarker;
        private final PlainTimestamp mStartDate;
        private final Pair<PlainTimestamp, PlainTimestamp> mFullSearchTime;

        MapAvaLoaderTarget(final Context context, final Map<Marker, List<Lunch>> markers, final Marker marker,
                           final PlainTimestamp startDate, final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
            mContext = context.getApplicationContext();
            // Unmodifiable view of the live marker map, so containsKey sees markers removed after
            // the load started.
            mMarkers = Collections.unmodifiableMap(markers);
            mMarker = marker;
            mStartDate = startDate;
            mFullSearchTime = fullSearchTime;
            // Clears this marker's slot only if it already points to this object, then the put
            // below replaces any older target.
            removeTargetFromMap();
            sMarkerAvaTargets.put(mMarker, this);
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            // Draws only if the marker is still tracked and this target has not been replaced
            // since.
            if (mMarkers.containsKey(mMarker) && sMarkerAvaTargets.containsValue(this)) {
                final Bitmap mapBitmap = MapUtils.generateLunchIcon(mContext, bitmap, mStartDate, mFullSearchTime.first, mFullSearchTime.second);
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapBitmap));
                mMarker.setVisible(true);
            }
            removeTargetFromMap();
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            removeTargetFromMap();
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            // do nothing
        }

        /**
         * Deletes the entry only when it still points to this target, so a stale target finishing
         * cannot evict a newer one.
         */
        private void removeTargetFromMap() {
            if (this == sMarkerAvaTargets.get(mMarker)) {
                sMarkerAvaTargets.remove(mMarker);
            }
        }
    }

    /**
     * Same pattern as MapAvaLoaderTarget for ordinary user markers, with its own static map, so it
     * does not supersede a VIP target for the same marker.
     */
    private static final class MapUserAvaLoaderTarget implements Target {
        private static final Map<Marker, Target> sMarkerAvaTargets = new HashMap<>();
        private final Context mContext;
        private final Map<Marker, UserForMap> mMarkers;
        private final Marker mMarker;

        MapUserAvaLoaderTarget(final Context context, final Marker marker, final Map<Marker, UserForMap> markers) {
            mContext = context.getApplicationContext();
            mMarkers = Collections.unmodifiableMap(markers);
            mMarker = marker;
            removeTargetFromMap();
            sMarkerAvaTargets.put(mMarker, this);
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            if (mMarkers.containsKey(mMarker) && sMarkerAvaTargets.containsValue(this)) {
                final Bitmap mapBitmap = MapUtils.generateUserMapIcon(mContext, bitmap);
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapBitmap));
                mMarker.setVisible(true);
            }
            removeTargetFromMap();
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            removeTargetFromMap();
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            // do nothing
        }

        private void removeTargetFromMap() {
            if (this == sMarkerAvaTargets.get(mMarker)) {
                sMarkerAvaTargets.remove(mMarker);
            }
        }
    }

    /**
     * VIP variant of the user target, drawing with generateVipUserMapIcon.
     */
    private static final class MapVipUserAvaLoaderTarget implements Target {
        private static final Map<Marker, Target> sMarkerAvaTargets = new HashMap<>();
        private final Context mContext;
        private final Map<Marker, UserForMap> mMarkers;
        private final Marker mMarker;

        MapVipUserAvaLoaderTarget(final Context context, final Marker marker, final Map<Marker, UserForMap> markers) {
            mContext = context.getApplicationContext();
            mMarkers = Collections.unmodifiableMap(markers);
            mMarker = marker;
            removeTargetFromMap();
            sMarkerAvaTargets.put(mMarker, this);
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            if (mMarkers.containsKey(mMarker) && sMarkerAvaTargets.containsValue(this)) {
                final Bitmap mapBitmap = MapUtils.generateVipUserMapIcon(mContext, bitmap);
                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapBitmap));
                mMarker.setVisible(true);
            }
            removeTargetFromMap();
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            removeTargetFromMap();
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
            // do nothing
        }

        private void removeTargetFromMap() {
            if (this == sMarkerAvaTargets.get(mMarker)) {
                sMarkerAvaTargets.remove(mMarker);
            }
        }
    }

    /**
     * Holds the arguments of a setData call made before the map was ready, keeping the same list
     * reference.
     */
    private static final class PendingMapData {
        final List<Lunch> mLunches;
        final List<UserForMap> mUsers;
        final Pair<PlainTimestamp, PlainTimestamp> mFullSearchTime;

        private PendingMapData(final List<Lunch> lunches, final List<UserForMap> users,
                               final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
            mLunches = lunches;
            mUsers = users;
            mFullSearchTime = fullSearchTime;
        }
    }

}
