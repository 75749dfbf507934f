/*
 * Lets the user browse lunches either on a map or in a list, and drives the server searches behind
 * both views. Triggers such as creation, a resolved city, a first location fix, map moves and the
 * parameters dialog all update the shared mServerFilterParams and call requestLunches. That method
 * schedules a single debounced message on mHandler, which builds a SearchLunchesEvent from the
 * filter and posts event_find_lunches. The result callback fills both view models, zooms the map
 * and posts a marker calculation whose result updates the users on the map. mFirstInit suppresses
 * map-move reactions until the first search completes, and mScreenOpenTimeForPendingUserLocation
 * limits when a location or city may recenter the map.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.SearchLunchParameters;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.data.VisibilityGender;
import com.azoft.freeforlunch.data.VisibilityParamsForUsers;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.events.CalculateMarkersEvent;
import com.azoft.freeforlunch.events.CalculateResult;
import com.azoft.freeforlunch.events.FriendRequestEvent;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.RemoveMarkersEvent;
import com.azoft.freeforlunch.events.RemovingFriendEvent;
import com.azoft.freeforlunch.events.SearchLunchesEvent;
import com.azoft.freeforlunch.events.SearchLunchesResult;
import com.azoft.freeforlunch.events.UserClickOnMapEvent;
import com.azoft.freeforlunch.server.exceptions.NoConnectionToServerException;
import com.azoft.freeforlunch.server.exceptions.NoNetworkException;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.GiftsListActivity;
import com.azoft.freeforlunch.ui.activities.LunchChatActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.SelectPersonalLunchActivity;
import com.azoft.freeforlunch.ui.dialogs.RemovingFriendDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.SelectLunchesParamsDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.ShowGPSDisabledDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.Pair;
import com.azoft.freeforlunch.utils.UserLocationUtils;
import com.azoft.freeforlunch.viewmodel.MapUtils;
import com.azoft.freeforlunch.viewmodel.SearchLunchesListViewModel;
import com.azoft.freeforlunch.viewmodel.SearchLunchesMapViewModel;
import com.google.android.gms.maps.model.LatLng;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.time4j.PlainTimestamp;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permissions library reads this annotation and generates
 * SearchLunchesFragmentPermissionsDispatcher, which the location permission methods below call;
 * the fragment also acts as the main menu listener and as the listener for the friend removal
 * dialog.
 */
@RuntimePermissions
public class SearchLunchesFragment extends BaseAuthFragment implements MainActivity.MainMenuFromBackgroundListener, RemovingFriendDialogFragment.OnRemovingFriendListener {

    /**
     * Event keys handled by the Events.Receiver methods below; each value is prefixed with the
     * class name so it cannot collide with another class's keys.
     */
    public static final String EVENT_USER_INVITE_TO_LUNCH = "SearchLunchesFragment.EVENT_USER_INVITE_TO_LUNCH";
    public static final String EVENT_USER_WRITE_MESSAGE = "SearchLunchesFragment.EVENT_USER_WRITE_MESSAGE";
    public static final String EVENT_USER_ON_MAP_CLICK = "SearchLunchesFragment.EVENT_USER_ON_MAP_CLICK";
    public static final String EVENT_USER_SEND_GIFT = "SearchLunchesFragment.EVENT_USER_SEND_GIFT";

    /**
     * Debounce in milliseconds before a scheduled search fires; requestLunches uses 0 instead
     * while mFirstInit is true, so the first search starts immediately.
     */
    public static final int DELAY_UPDATE_HANDLER = 400;
    /**
     * onActivityResult accepts an OK result for this code and does nothing with it.
     */
    public static final int REQUEST_CODE_DETAILS = 25236;

    /**
     * An OK result for this code opens the personal create-lunch screen for mSelectedUser.
     */
    private static final int REQUEST_CODE_SEND_INVITE = 22454;
    /**
     * Window after first creation in which a location fix may still recenter the map; e.g. opened
     * at elapsed 100000 and a fix arrives at 115000: 15000 < 20000, so it is used; a fix at 125000
     * is ignored.
     */
    private static final long LOCATION_WAIT_TIME = 20000; // ms
    /**
     * An OK result for this code adds one to mSelectedUser's gift count.
     */
    private static final int REQUEST_CODE_SEND_GIFT = 44536;

    /**
     * Exactly one of the map and list containers is visible at a time; updateState switches them
     * based on mViewState.
     */
    @InjectView(R.id.c_map)
    private View mMapContainerView;

    @InjectView(R.id.c_list)
    private View mListContainerView;

    /**
     * Opens the search parameters dialog, seeded with the current filter.
     */
    @InjectView(R.id.b_change_params)
    private View mChangeParamsView;

    @InjectView(R.id.b_create_lunch)
    private View mCreateLunchView;

    /**
     * Saved across recreation, so once the user has denied the permission,
     * checkLocationPermissions stops asking.
     */
    @InjectSavedState
    private boolean mIsUserDeniedPermission;

    /**
     * The view models are created in onCreate only on a fresh start; after recreation they come
     * back through saved state and are rebound to the new views in onViewCreated.
     */
    @InjectSavedState
    private SearchLunchesMapViewModel mMapViewModel;

    @InjectSavedState
    private SearchLunchesListViewModel mListViewModel;

    /**
     * The last search result; when present, onViewCreated shows it again instead of starting a new
     * request.
     */
    @InjectSavedState
    private SearchLunchesResult mSearchLunchesResult;

    /**
     * The single source of search state: center, radius, time range, friend, visibility and gender
     * filters; generateSearchLunchesEvent turns it into the server request.
     */
    @InjectSavedState
    private FilterParams mServerFilterParams;

    /**
     * Which container is shown; it also decides which toggle appears in the options menu.
     */
    @InjectSavedState
    private ViewState mViewState;

    /**
     * Elapsed-realtime stamp taken at first creation and cleared once a location fix is accepted;
     * while it is non-null, both a location fix and a resolved city may still move the map.
     */
    @InjectSavedState
    private Long mScreenOpenTimeForPendingUserLocation;

    /**
     * find-lunches events posted and not yet finished; cancelEvents cancels them all, and the
     * finished callback removes each one individually.
     */
    private final ArrayList<Event> mFindLunchesContainer = new ArrayList<>();

    /**
     * Main-looper handler whose only message, what 0, is the pending search; every sender first
     * removes message 0, so a burst of requests collapses into the last one.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == 0) {
                // Built when the message fires, not when it is scheduled, so it uses the filter
                // values current at that moment.
                final SearchLunchesEvent searchLunchesEvent = generateSearchLunchesEvent();
                if (null != mMapViewModel) {
                    // Passes the current markers, center and zoom along with the request whenever
                    // the map view model exists.
                    searchLunchesEvent.setUserMarkers(mMapViewModel.getUserMarkers());
                    searchLunchesEvent.setCenter(mMapViewModel.getCenter());
                    searchLunchesEvent.setZoom(mMapViewModel.getZoom());
                }
                try {
                    final Event event = Events.create(R.id.event_find_lunches)
                            .data(searchLunchesEvent)
                            .postTo(SearchLunchesFragment.this);
                    // Tracked so that cancelEvents can cancel it and removeEvent can drop it when
                    // its callback finishes.
                    mFindLunchesContainer.add(event);
                } catch (final Exception e) {
                    // posting failures are ignored
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * City id from the user's profile; while it is set and no result exists, onViewCreated does
     * not request by location, and onEventCityWasFound only acts on a city whose id matches it.
     */
    @InjectSavedState
    private Long mCityToSearch;

    /**
     * True from first creation until the first search result, or until a network or
     * server-connection error; while it is true, map-move events are ignored and searches fire
     * without delay.
     */
    @InjectSavedState
    private boolean mFirstInit;

    /**
     * Set in onStop and consumed in onResume, so a return from the background refreshes the
     * search; it is not part of saved state.
     */
    private boolean mFromBackGround;

    /**
     * Ensures the disabled-location dialog is shown at most once; the flag is saved across
     * recreation.
     */
    @InjectSavedState
    private boolean mCheckGPS;

    /**
     * The user the last popup action was aimed at; friend-request callbacks and activity results
     * update it, so it must still be set when they arrive.
     */
    @InjectSavedState
    private UserForMap mSelectedUser;

    /**
     * A user waiting to be shown until the map is ready; setSearchLunches shows it and clears it.
     */
    @InjectSavedState
    private UserForMap mUserForShowOnMap;

    /**
     * Menu visibility requested by the host through setMenuVisible; it is saved across recreation.
     */
    @InjectSavedState
    private boolean mMenuVisible;

    /**
     * Set once views exist and toggled by disableMenu and the menu-enable event; both this flag
     * and mMenuVisible must be true for the menu to inflate.
     */
    private boolean mMenuEnabled;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh start only: builds default state; on recreation the saved fields are restored
        // instead.
        if (savedInstanceState == null) {
            mMapViewModel = new SearchLunchesMapViewModel();
            mListViewModel = new SearchLunchesListViewModel();
            mViewState = ViewState.MAP;
            mMenuVisible = true;
            mServerFilterParams = new FilterParams();
            // Initial full time window taken from GeneralUtils; view models receive it for display
            // alongside the lunches.
            mServerFilterParams.mFullSearchTime = GeneralUtils.getFullSearchTime(getActivity());
            // Opens the LOCATION_WAIT_TIME window used by onUserLocationChanged and
            // onEventCityWasFound.
            mScreenOpenTimeForPendingUserLocation = SystemClock.elapsedRealtime();

            // let's search user city.
            final UserProfile userProfile = getUserProfile();
            if (null != userProfile) {
                // With a null city this requests by location right away; otherwise the city lookup
                // is posted first.
                searchCityLocation(userProfile.getCity());
            }
            // Keeps map-move events from starting searches until the first result arrives.
            mFirstInit = true;
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_search_lunches;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View models are bound to the freshly injected views each time the view is created,
        // because onDestroyView destroys them.
        mListViewModel.onCreate(mListContainerView, this);
        mMapViewModel.onCreate(mMapContainerView, SearchLunchesFragment.this);
        mChangeParamsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialog(SelectLunchesParamsDialogFragment.newInstance(mServerFilterParams));
            }
        });
        mCreateLunchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((MainActivity) getActivity()).setFragmentItem(DrawerItem.CREATE_LUNCH);
            }
        });

        // Reapplies the saved view state to the new containers and refreshes the menu.
        updateState(mViewState);

        //if there is no lunches or city to search we have to request by users location
        if (null == mSearchLunchesResult && null == mCityToSearch) {
            // If no center is known yet, requestLunches tries the last known location; if that is
            // also missing, nothing is scheduled until a location fix or a city arrives.
            requestLunches();
        } else {
            // A null result is accepted here; setSearchLunches shows empty lists in that case.
            setSearchLunches(mSearchLunchesResult);
        }
        // The menu can inflate only now that the views exist.
        mMenuEnabled = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Called by the generated dispatcher once a location permission is granted, and turns on the
     * map's my-location display.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void initMyLocation() {
        mMapViewModel.initMyLocation();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the generated dispatcher route the result to initMyLocation, showDeniedForLocation
        // or showNeverAskForLocation.
        SearchLunchesFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Public entry point for the permission check; it does nothing once the user has denied the
     * permission.
     */
    public void checkLocationPermissions() {
        if (!mIsUserDeniedPermission) {
            SearchLunchesFragmentPermissionsDispatcher.initMyLocationWithCheck(this);
        }
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void showRationaleForLocation(final PermissionRequest request) {
        // The PermissionRequest lets the dialog either continue with or cancel the system prompt.
        GeneralUtils.showPermissionRationaleDialog(getActivity(), request, R.string.permission_location_rationale);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void showDeniedForLocation() {
        // Saved-state flag that makes checkLocationPermissions skip further prompts.
        mIsUserDeniedPermission = true;
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    protected void showNeverAskForLocation() {
    }

    public void setSearchLunchParameters(final SearchLunchParameters searchLunchParameters) {
        // A null parameter set is ignored, and the filter stays unchanged.
        if (null != searchLunchParameters) {
            // Both exact times given: the search uses a custom period that
            // generateSearchLunchesEvent sends unchanged.
            if (null != searchLunchParameters.getEndTime() && null != searchLunchParameters.getStartTime()) {
                mServerFilterParams.mCustomTimePeriod = true;
                mServerFilterParams.mStartTime = searchLunchParameters.getStartTime();
                mServerFilterParams.mEndTime = searchLunchParameters.getEndTime();
            } else if (null != searchLunchParameters.getStartDateOfFullInterval() || null != searchLunchParameters.getEndDateOfFullInterval()) {
                // At least one full-interval bound was given; the pair may hold a null on one
                // side, and setLunchesSearchFullTime copies it as is.
                setLunchesSearchFullTime(new Pair<>(searchLunchParameters.getStartDateOfFullInterval(), searchLunchParameters.getEndDateOfFullInterval()));
            } else {
                // No times at all: falls back to the default full window, rounded to the hour.
                setLunchesSearchFullTime(GeneralUtils.getFullSearchTimeRoundToHour(getActivity()));
            }

            mServerFilterParams.mShowOnlyFriends = searchLunchParameters.isShowOnlyFriends();
            // The radius is taken from the map as it currently is, not from the previous filter.
            mServerFilterParams.mMapRadius = mMapViewModel.getCurrentRadius();
            // Only a change to FOR_FRIENDS or NONE narrows the visible users, so pending searches
            // are cancelled and every user marker is removed; e.g. PUBLIC to FOR_FRIENDS clears
            // the map, while FOR_FRIENDS to PUBLIC keeps the markers and lets the next search add
            // more.
            if (mServerFilterParams.mVisibilityParamsForUsers != searchLunchParameters.getVisibilityParamsForUsers()
                    && (VisibilityParamsForUsers.FOR_FRIENDS == searchLunchParameters.getVisibilityParamsForUsers()
                    || VisibilityParamsForUsers.NONE == searchLunchParameters.getVisibilityParamsForUsers())) {
                cancelEvents();
                mMapViewModel.removeAllUsers();
            }
            // Same rule for gender: ALL to MALE clears the users, while MALE to ALL keeps them.
            if (mServerFilterParams.mVisibilityGender != searchLunchParameters.getVisibilityGender()
                    && (VisibilityGender.MALE == searchLunchParameters.getVisibilityGender()
                    || VisibilityGender.FEMALE == searchLunchParameters.getVisibilityGender())) {
                cancelEvents();
                mMapViewModel.removeAllUsers();
            }
            // Stored only after both comparisons, which need the old values.
            mServerFilterParams.mVisibilityParamsForUsers = searchLunchParameters.getVisibilityParamsForUsers();
            mServerFilterParams.mVisibilityGender = searchLunchParameters.getVisibilityGender();

            // Lunches are always cleared and fetched again with the new filter.
            mMapViewModel.removeAllLunches();
            requestLunches();
        }
    }

    /**
     * Drops the scheduled search message and cancels every tracked in-flight search, then clears
     * the list so removeEvent finds nothing stale.
     */
    private void cancelEvents() {
        mHandler.removeMessages(0);
        for (final Event event : mFindLunchesContainer) {
            event.cancel();
        }
        mFindLunchesContainer.clear();
    }

    @Events.Receiver(keys = SearchLunchesMapViewModel.EVENT_MAP_LOCATION_CHANGED)
    public void onMapLocationChanged(final Event event) {
        // Ignored during first init, so camera moves caused by the initial positioning and zoom do
        // not start extra searches.
        if (!mFirstInit) {
            cancelEvents();
            // Data slot 0 holds the new center and slot 1 holds the radius as a Long.
            final LatLng mapCenter = event.getData(0);
            final long radius = (Long) event.getData(1);
            mServerFilterParams.mMapCenter = mapCenter;
            mServerFilterParams.mMapRadius = radius;
            // Asks for markers outside the new area to be computed; onEventRemove removes the
            // returned ids from the map.
            Events.create(R.id.event_remove_old_markers_and_users)
                    .data(new RemoveMarkersEvent(radius, mMapViewModel.getUserMarkers(), mMapViewModel.getZoom(), mapCenter))
                    .postTo(this);
            requestLunches();
        }
    }

    @Events.Receiver(keys = UserLocationUtils.EVENT_USER_LOCATION_CHANGED)
    public void onUserLocationChanged(final Event event) {
        final LatLng latLng = event.getData();
        long currentTime = SystemClock.elapsedRealtime();
        // Accepted only while the window is still open; e.g. a null stamp, meaning a fix was
        // already used, or 20000 ms or more since opening leaves the map where it is.
        if (null != mScreenOpenTimeForPendingUserLocation && LOCATION_WAIT_TIME > currentTime - mScreenOpenTimeForPendingUserLocation) {
            cancelEvents();
            // Clearing the stamp makes this the only fix that recenters the map, and it also stops
            // a later city lookup from moving it.
            mScreenOpenTimeForPendingUserLocation = null;
            mServerFilterParams.mMapCenter = latLng;
            // The radius is cleared so the request is sent without one; if the result carries a
            // radius, the map zooms to it.
            mServerFilterParams.mMapRadius = null;
            mMapViewModel.moveTo(latLng);
            requestLunches();
            // Distances in the current result are recomputed from the new position.
            updateLunchesDistance(latLng);
        }
    }

    @Events.Receiver(keys = SearchLunchesMapViewModel.EVENT_MAP_LOCATION_CHANGED_STARTED)
    public void onMapLocationChangedStarted(final Event event) {
        if (!mFirstInit) {
            // A move that has started cancels any scheduled search; the move's end posts a new
            // one.
            mHandler.removeMessages(0);
        }
    }

    /**
     * Writes a new distance into each Lunch of the current result in place, then redraws both
     * views; a null result is a no-op.
     */
    private void updateLunchesDistance(final LatLng latLng) {
        if (mSearchLunchesResult != null) {
            for (final Lunch lunch : mSearchLunchesResult.getLunches()) {
                lunch.setDistance(MapUtils.getDistance(latLng, lunch.getLat(), lunch.getLng()));
            }
            mMapViewModel.notifyDataChanged();
            mListViewModel.notifyDataChanged();
        }
    }

    private void searchCityLocation(@Nullable Long city) {
        // Recorded before the lookup so that onEventCityWasFound can check that the result is for
        // this city.
        mCityToSearch = city;
        if (null == city) {
            requestLunches();
        } else {
            // The city result is delivered to onEventCityWasFound.
            Events.create(R.id.event_get_city_by_id).data(city).single().postTo(this);
        }
    }

    private void requestLunches() {
        requestLunches(false);
    }

    /**
     * Resolves the center from the last known location if needed, then schedules the one pending
     * search: at once during first init, otherwise after 400 ms. With no center, no search is
     * scheduled.
     */
    private void requestLunches(boolean force) {
        if (mServerFilterParams.mMapCenter == null) {
            requestUserLocation();
        }
        final LatLng mapCenter = mServerFilterParams.mMapCenter;
        if (null != mapCenter) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, mFirstInit ? 0 : DELAY_UPDATE_HANDLER);
        }
    }

    /**
     * Turns mServerFilterParams into a request; for a non-custom period it recomputes the full
     * window on every call, so the range follows the clock.
     */
    private SearchLunchesEvent generateSearchLunchesEvent() {
        final LatLng mapCenter = mServerFilterParams.mMapCenter;
        // wtf? map center is null here! add more checks! for server this thing is required! Bitch!
        if (null == mapCenter) {
            throw new IllegalArgumentException("wtf? map center is null here! add more checks! for server this thing is required! Bitch!");
        }
        final SearchLunchesEvent searchLunchesEvent = new SearchLunchesEvent(
                getUserToken(),
                mapCenter.latitude,
                mapCenter.longitude);

        // The radius may be null, for example right after a recenter on a location fix.
        searchLunchesEvent.setRadius(mServerFilterParams.mMapRadius);

        // A custom period with both bounds is sent unchanged; an incomplete custom period falls
        // back to the rounded full window, and setLunchesSearchFullTime also clears the custom
        // flag.
        if (mServerFilterParams.mCustomTimePeriod) {
            if (null == mServerFilterParams.mStartTime || null == mServerFilterParams.mEndTime) {
                setLunchesSearchFullTime(GeneralUtils.getFullSearchTimeRoundToHour(getActivity()));
                searchLunchesEvent.setDateRange(mServerFilterParams.mStartTime, mServerFilterParams.mEndTime);
            } else {
                searchLunchesEvent.setDateRange(mServerFilterParams.mStartTime, mServerFilterParams.mEndTime);
            }
        } else {
            setLunchesSearchFullTime(GeneralUtils.getFullSearchTimeRoundToHour(getActivity()));
            searchLunchesEvent.setDateRange(mServerFilterParams.mStartTime, mServerFilterParams.mEndTime);
        }
        searchLunchesEvent.setOnlyFriends(mServerFilterParams.mShowOnlyFriends);
        searchLunchesEvent.setVisibilityParamsForUsers(mServerFilterParams.getVisibilityParamsForUsers());
        searchLunchesEvent.setGender(mServerFilterParams.mVisibilityGender);

        return searchLunchesEvent;
    }

    /**
     * Uses the last known location, if there is one, as the center, moves the map there and clears
     * the radius; with no known location it leaves the filter untouched.
     */
    private void requestUserLocation() {
        final Location lastUserLocation = UserLocationUtils.getLastLocation();
        if (null != lastUserLocation) {
            final LatLng mapLocation = new LatLng(lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
            mServerFilterParams.mMapCenter = mapLocation;
            mServerFilterParams.mMapRadius = null;
            mMapViewModel.moveTo(mapLocation);
        }
    }

    @Events.Callback(R.id.event_get_city_by_id)
    private void onEventCityWasFound(final EventCallback eventCallback) {
        if (eventCallback.isResult()) {
            final City city = eventCallback.getResult();

            // if user entered a new city pending search of old one should be canceled. There could be only one request.
            if (null != mCityToSearch && mCityToSearch.equals(city.getId()) && null != mScreenOpenTimeForPendingUserLocation) {
                // Moves to the city only if the result matches the latest requested city and no
                // location fix has been used yet; otherwise the result is ignored.
                final LatLng location = new LatLng(city.getLat(), city.getLng());
                mMapViewModel.moveTo(location);
                mServerFilterParams.mMapCenter = location;
                requestLunches();
            }
        } else if (eventCallback.isError() && null != mScreenOpenTimeForPendingUserLocation) {
            if (mServerFilterParams.mMapCenter == null) {
                requestUserLocation();
            }
            requestLunches();
        }
    }

    @Events.Callback(R.id.event_find_lunches)
    private void onEventFindLunchesResult(final EventCallback callback) {
        if (callback.isStarted()) {
            // The progress indicator is keyed by the callback id, so overlapping searches each
            // show and hide their own progress.
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isResult()) {
            final SearchLunchesResult result = callback.getResult();
            // Shows the lunches first, then applies the server's radius; e.g. a radius of 5000 is
            // stored in the filter and the map zooms to it, while a null radius leaves both
            // unchanged.
            setSearchLunches(result);
            Long newMapRadius = result.getRadius();
            if (null != newMapRadius) {
                mServerFilterParams.mMapRadius = result.getRadius();
                mMapViewModel.zoomTo(newMapRadius);
            }
            // First init ends here, so map-move events start searches from now on.
            mFirstInit = false;
            // Marker placement for the returned users is computed from the current markers,
            // radius, zoom and center; onEventCalculateResult applies the result.
            Events.create(R.id.event_calculate_markers)
                    .data(new CalculateMarkersEvent(result.getUserForMaps(),
                            mMapViewModel.getUserMarkers(), mMapViewModel.getCurrentRadius(),
                            mMapViewModel.getZoom(), mMapViewModel.getCenter()))
                    .postTo(this);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
            // Only connectivity errors end first init; after other errors, map moves stay ignored
            // until a search succeeds.
            if (callback.getError() instanceof NoNetworkException || callback.getError() instanceof NoConnectionToServerException) {
                mFirstInit = false;
            }
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            // The finished event is dropped from the tracking list.
            removeEvent(callback.getEvent());
        }
    }

    @Events.Callback(R.id.event_calculate_markers)
    private void onEventCalculateResult(EventCallback callback) {
        if (callback.isResult()) {
            CalculateResult result = callback.getResult();
            // Applies the computed diff: new user locations are added and the listed ids are
            // removed.
            mMapViewModel.setDataUsers(result.getNewUserLocations(), result.getIdsForRemove());
        }
    }

    @Events.Callback(R.id.event_remove_old_markers_and_users)
    private void onEventRemove(EventCallback eventCallback) {
        if (eventCallback.isResult()) {
            ArrayList<Long> ids = eventCallback.getResult();
            // Removes the markers that the removal calculation reported as out of area.
            mMapViewModel.removeIds(ids);
        }
    }

    /**
     * Removes the first tracked event equal to the given one; if it is missing, for instance
     * because cancelEvents already cleared the list, nothing happens.
     */
    private void removeEvent(final Event data) {
        int index = -1;
        for (int i = 0; i < mFindLunchesContainer.size(); i++) {
            if (mFindLunchesContainer.get(i).equals(data)) {
                index = i;
                break;
            }
        }
        if (-1 != index) {
            mFindLunchesContainer.remove(index);
        }
    }

    private void setSearchLunches(final SearchLunchesResult searchLunchesResult) {
        // Stored before anything else so that updateLunchesDistance works on this result.
        mSearchLunchesResult = searchLunchesResult;
        final Location lastUserLocation = UserLocationUtils.getLastLocation();
        // Distances are refreshed only when a last known location exists; otherwise the lunches
        // keep their previous values.
        if (null != lastUserLocation) {
            final LatLng userLocation = new LatLng(lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
            updateLunchesDistance(userLocation);
        }

        final List<Lunch> lunches;
        if (null == searchLunchesResult) {
            lunches = Collections.emptyList();
        } else {
            lunches = searchLunchesResult.getLunches();
        }

        // Both views receive the same list together with the full search time.
        mMapViewModel.setData(lunches, mServerFilterParams.mFullSearchTime);
        mListViewModel.setData(lunches, mServerFilterParams.mFullSearchTime);

        // A user queued by showUserOnMap is shown once data is on the map; otherwise the open
        // popup's position is refreshed.
        if (mUserForShowOnMap != null) {
            mMapViewModel.showUserOnMap(mUserForShowOnMap, getActivity());
            mUserForShowOnMap = null;
        } else {
            mMapViewModel.checkAndUpdateUserPopupCoordinates();
        }
    }

    @Events.Receiver(keys = EVENT_USER_INVITE_TO_LUNCH)
    public void onUserInviteClicked(final Event event) {
        // Kept so onActivityResult can open the personal lunch screen for this user when the
        // selection returns OK.
        mSelectedUser = (UserForMap) event.getData();
        startActivityForResult(new Intent(getActivity(), SelectPersonalLunchActivity.class)
                .putExtra(SelectPersonalLunchActivity.EXTRA_USER, mSelectedUser), REQUEST_CODE_SEND_INVITE);
    }

    @Events.Receiver(keys = EVENT_USER_WRITE_MESSAGE)
    public void onWriteMessageClicked(final Event event) {
        mSelectedUser = (UserForMap) event.getData();
        startActivity(LunchChatActivity.getLunchActivityIntent(getActivity(), 0L, mSelectedUser.getId()));
    }

    @Events.Receiver(keys = EVENT_USER_SEND_GIFT)
    public void onSendGiftClicked(final Event event) {
        mSelectedUser = (UserForMap) event.getData();
        // On an OK result, onActivityResult adds one to this user's gift count.
        startActivityForResult(GiftsListActivity.getActivityIntent(getActivity(), mSelectedUser.getId()), REQUEST_CODE_SEND_GIFT);
    }

    @Events.Receiver(keys = EVENT_USER_ON_MAP_CLICK)
    public void onUserOnMapClicked(final Event event) {
        final UserForMap userForMap = ((UserClickOnMapEvent) event.getData()).getUserProfile();
        mSelectedUser = userForMap;
        // FRIEND opens the confirm-removal dialog, NONE sends a friend request, and PENDING
        // withdraws the pending request; other statuses do nothing.
        switch (userForMap.getFriendStatus()) {
            case FRIEND:
                showDialog(RemovingFriendDialogFragment.newInstance(userForMap.getName(), userForMap.getAvatarFileUrl(), userForMap.getId(), userForMap.isVip()));
                break;
            case NONE:
                Events.create(R.id.event_friend_request)
                        .data(new FriendRequestEvent(getUserToken(), userForMap.getId(), 0))
                        .postTo(this);
                break;
            case PENDING:
                Events.create(R.id.event_delete_friend_request)
                        .data(new FriendRequestEvent(getUserToken(), userForMap.getId(), 0))
                        .postTo(this);
                break;
        }
    }

    @Events.Callback(R.id.event_friend_request)
    private void onCallBackCreateFriendRequest(EventCallback callback) {
        // The user popup is disabled while the request runs and enabled again when it finishes, so
        // repeat taps cannot start a second request.
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            mMapViewModel.setUserPopupEnabled(false);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // The server returns the resulting status, which updates mSelectedUser; becoming a
            // FRIEND also posts a counter refresh to all receivers rather than only to this
            // fragment.
            User.FriendStatus status = callback.getResult();
            mSelectedUser.setFriendStatus(status);
            mMapViewModel.updateUserStatus(mSelectedUser);
            if (status == User.FriendStatus.FRIEND) {
                Events.create(R.id.event_get_counter).data(new GetCounterEvent(getUserToken())).post();
            }
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            mMapViewModel.setUserPopupEnabled(true);
        }
    }

    @Events.Callback(R.id.event_delete_friend_request)
    private void onCallBackDeleteFriendRequest(EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            mMapViewModel.setUserPopupEnabled(false);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // A withdrawn request returns the user to NONE on the map.
            mSelectedUser.setFriendStatus(User.FriendStatus.NONE);
            mMapViewModel.updateUserStatus(mSelectedUser);
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            mMapViewModel.setUserPopupEnabled(true);
        }
    }

    @Events.Callback(R.id.event_delete_fiend)
    private void onCallBackRemovingFriend(EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            mMapViewModel.setUserPopupEnabled(false);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // A removed friend returns to NONE on the map.
            mSelectedUser.setFriendStatus(User.FriendStatus.NONE);
            mMapViewModel.updateUserStatus(mSelectedUser);
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            mMapViewModel.setUserPopupEnabled(true);
        }
    }

    @Events.Receiver(R.id.event_change_map_params)
    public void onParamsWasChanged(final Event event) {
        // Parameters chosen in the dialog are applied and a new search starts.
        final SearchLunchParameters parameters = (SearchLunchParameters) event.getData();
        setSearchLunchParameters(parameters);
    }

    @Events.Receiver(R.id.event_remove_lunch_on_map)
    public void onRemoveLunchOnMap(final Event event) {
        final long lunchId = (Long) event.getData();
        // The full search time is passed along with the id of the lunch to drop from the map's
        // cache.
        mMapViewModel.removeLunchFromCache(getActivity(), lunchId, mServerFilterParams.mFullSearchTime);
    }

    @Events.Receiver(R.id.event_should_update_user_on_map)
    public void onUpdateUserOnMap(Event event) {
        UserForMap user = event.getData();
        mMapViewModel.updateUser(user);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu toggle always offers the view that is not shown: in LIST it shows the to-map
        // item, in MAP the to-list item.
        if (mMenuEnabled && mMenuVisible) {
            inflater.inflate(R.menu.menu_list_map, menu);
            menu.findItem(R.id.menu_to_map).setVisible(ViewState.LIST == mViewState);
            menu.findItem(R.id.menu_to_list).setVisible(ViewState.MAP == mViewState);
        }
    }

    public void setMenuVisible(boolean menuVisible) {
        mMenuVisible = menuVisible;
        // Rebuilds the menu so the new visibility takes effect.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        // Switching to the map always works, while switching to the list also requires the menu to
        // be enabled.
        if (R.id.menu_to_map == item.getItemId()) {
            updateState(ViewState.MAP);
        } else if (R.id.menu_to_list == item.getItemId() && mMenuEnabled) {
            updateState(ViewState.LIST);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void setMapState() {
        // updateState touches the containers, so the switch is skipped when there is no view.
        if (getView() != null) {
            updateState(ViewState.MAP);
        }
    }

    private void updateState(final ViewState viewState) {
        mViewState = viewState;
        mMapContainerView.setVisibility(ViewState.MAP == mViewState ? View.VISIBLE : View.GONE);
        mListContainerView.setVisibility(ViewState.LIST == mViewState ? View.VISIBLE : View.GONE);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * OK results for the three request codes are handled here; any other code, or any result that
     * is not OK, goes to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (REQUEST_CODE_DETAILS == requestCode && Activity.RESULT_OK == resultCode) {
            // nothing to do
        } else if (REQUEST_CODE_SEND_INVITE == requestCode && Activity.RESULT_OK == resultCode) {
            if (mSelectedUser != null) {
                ((MainActivity) getActivity()).setPersonalCreateLunchFragment(mSelectedUser);
            }
        } else if (REQUEST_CODE_SEND_GIFT == requestCode && Activity.RESULT_OK == resultCode) {
            // A gift sent to the user adds one to the count shown on the map.
            mSelectedUser.setGiftsCount(mSelectedUser.getGiftsCount() + 1);
            mMapViewModel.updateUser(mSelectedUser);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list's new-lunch button is set up once the activity exists.
        mListViewModel.initNewLunchButton(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapViewModel.onResume();
        mListViewModel.onResume();

        // Checked at most once: the dialog is shown only when both the GPS and the network
        // providers are off, and the flag stops it from appearing again.
        if (!mCheckGPS) {
            final LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean enabledNetwork = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!enabledGPS && !enabledNetwork) {
                showDialog(new ShowGPSDisabledDialogFragment());
                mCheckGPS = true;
            }
        }

        // A return from the background refreshes the search only if the host shows the map;
        // otherwise the flag stays set for a later resume.
        if (mFromBackGround && ((MainActivity) getActivity()).isMapVisible()) {
            mFromBackGround = false;
            requestLunches();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending scheduled search is dropped; searches already posted keep running.
        mHandler.removeMessages(0);
        mMapViewModel.onPause();
        mListViewModel.onPause();
    }

    @Override
    public void onStop() {
        // Set here and read in onResume to detect a return from the background.
        mFromBackGround = true;
        super.onStop();
    }

    /**
     * Returns true when the back press was consumed: LIST switches to MAP, and on the map a
     * visible user popup is closed; otherwise false lets the host handle it.
     */
    public boolean handleBackPressed() {
        boolean result = true;
        if (mViewState == ViewState.LIST) {
            updateState(ViewState.MAP);
        } else if (!mMapViewModel.hideUserPopupVisible()) {
            result = false;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The view models save their state before the superclass runs.
        mMapViewModel.onSaveInstanceState();
        mListViewModel.onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        mMapViewModel.onLowMemory();
        mListViewModel.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The view models release their views together with the fragment's view; onViewCreated
        // binds them again.
        mMapViewModel.onDestroy();
        mListViewModel.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies a full time window and clears the custom-period flag, copying both bounds from the
     * pair even if one of them is null.
     */
    private void setLunchesSearchFullTime(final Pair<PlainTimestamp, PlainTimestamp> fullSearchTime) {
        mServerFilterParams.mFullSearchTime = fullSearchTime;
        mServerFilterParams.mCustomTimePeriod = false;
        mServerFilterParams.mStartTime = fullSearchTime.first;
        mServerFilterParams.mEndTime = fullSearchTime.second;
    }

    /**
     * Switches to the map view and shows the user at once if the map is ready; otherwise the user
     * stays queued until setSearchLunches runs.
     */
    public void showUserOnMap(final UserForMap userForMap) {
        if (null != userForMap) {
            mUserForShowOnMap = userForMap;
            if (mViewState == ViewState.LIST) {
                updateState(ViewState.MAP);
            }
            if (mMapViewModel.isAvailableGoogleMap()) {
                mMapViewModel.showUserOnMap(userForMap, getActivity());
                mUserForShowOnMap = null;
            }
        }
    }

    @Override
    public void onPreAttachInMenu() {
        // Resets to the map view and starts a search each time the host attaches the fragment.
        mViewState = ViewState.MAP;
        requestLunches();
    }

    @Override
    public void onCancelClick(final long userId) {
    }

    @Override
    public void onRemoveClick(long userId) {
        // The removal result is handled by onCallBackRemovingFriend.
        Events.create(R.id.event_delete_fiend).data(new RemovingFriendEvent(getUserToken(), userId)).postTo(this);
    }

    public void disableMenu() {
        // onCreateOptionsMenu inflates nothing while this flag is false.
        mMenuEnabled = false;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Re-enables the menu when the map touch container posts this key.
     */
    @Events.Receiver(keys = "MapTouchContainerView.MENU_ENABLE_EVENT")
    private void menuEnable(Event event) {
        mMenuEnabled = true;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Parcelable search filter; the outer fragment reads and writes its private fields directly,
     * while the getters serve other classes.
     */
    public static final class FilterParams implements Parcelable {
        private Pair<PlainTimestamp, PlainTimestamp> mFullSearchTime;
        private PlainTimestamp mEndTime;
        private PlainTimestamp mStartTime;
        private boolean mCustomTimePeriod;
        private boolean mShowOnlyFriends;
        private Long mMapRadius;
        private LatLng mMapCenter;
        /**
         * Defaults used by the outer class until the parameters dialog sets other values.
         */
        private VisibilityParamsForUsers mVisibilityParamsForUsers = VisibilityParamsForUsers.PUBLIC;
        private VisibilityGender mVisibilityGender = VisibilityGender.ALL;

        private FilterParams() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; a nullable field is read
         * only when its presence byte is non-zero.
         */
        private FilterParams(Parcel parcel) {
            // The full window is written without a presence byte; the serializable methods carry
            // null themselves.
            mFullSearchTime = (Pair<PlainTimestamp, PlainTimestamp>) parcel.readSerializable();
            if (parcel.readByte() != 0)
                mEndTime = (PlainTimestamp) parcel.readSerializable();
            if (parcel.readByte() != 0)
                mStartTime = (PlainTimestamp) parcel.readSerializable();
            mCustomTimePeriod = parcel.readByte() != 0;
            mShowOnlyFriends = parcel.readByte() != 0;
            if (parcel.readByte() != 0)
                mMapCenter = parcel.readParcelable(LatLng.class.getClassLoader());
            if (parcel.readByte() != 0)
                mMapRadius = parcel.readLong();
            // Both enums travel as serializable values.
            mVisibilityParamsForUsers = (VisibilityParamsForUsers) parcel.readSerializable();
            mVisibilityGender = (VisibilityGender) parcel.readSerializable();
        }

        public PlainTimestamp getEndTime() {
            return mEndTime;
        }

        public PlainTimestamp getStartTime() {
            return mStartTime;
        }

        public boolean isCustomTimePeriod() {
            return mCustomTimePeriod;
        }

        public boolean isShowOnlyFriends() {
            return mShowOnlyFriends;
        }

        public VisibilityParamsForUsers getVisibilityParamsForUsers() {
            return mVisibilityParamsForUsers;
        }

        public VisibilityGender getVisibilityGender() {
            return mVisibilityGender;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(mFullSearchTime);
            dest.writeByte((byte) (mEndTime == null ? 0 : 1));
            if (mEndTime != null)
                dest.writeSerializable(mEndTime);
            dest.writeByte((byte) (mStartTime == null ? 0 : 1));
            if (mStartTime != null)
                dest.writeSerializable(mStartTime);
            dest.writeByte((byte) (mCustomTimePeriod ? 1 : 0));
            dest.writeByte((byte) (mShowOnlyFriends ? 1 : 0));
            dest.writeByte((byte) (mMapCenter == null ? 0 : 1));
            if (mMapCenter != null)
                dest.writeParcelable(mMapCenter, flags);
            dest.writeByte((byte) (mMapRadius == null ? 0 : 1));
            if (mMapRadius != null)
                dest.writeLong(mMapRadius);
            dest.writeSerializable(mVisibilityParamsForUsers);
            dest.writeSerializable(mVisibilityGender);
        }

        /**
         * Required by Parcelable to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<FilterParams> CREATOR = new Parcelable.Creator<FilterParams>() {
            public FilterParams createFromParcel(Parcel in) {
                return new FilterParams(in);
            }

            public FilterParams[] newArray(int size) {
                return new FilterParams[size];
            }
        };
    }

    /**
     * The two screens the fragment switches between.
     */
    private enum ViewState {
        MAP,
        LIST;
    }
}
