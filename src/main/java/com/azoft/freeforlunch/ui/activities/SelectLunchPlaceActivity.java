/*
 * Lets the user pick a lunch venue near a location passed in the intent and returns the chosen
 * Venue to the caller under the "NewLunchFragment.EXTRA_VENUE" key. A venue search is posted as an
 * event. Its callback stores the venues and pushes them to both the map view model and the list
 * adapter, but only when the result's query matches the current one. Typing in the search view
 * reposts the same request object with a new query, and expanding or collapsing the search view
 * changes its radius. A sliding panel takes an address, geocodes it through a second event and
 * opens a create-venue screen whose result is forwarded back as the selection.
 */
package com.azoft.freeforlunch.ui.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.SearchedVenuesResult;
import com.azoft.freeforlunch.data.Venue;
import com.azoft.freeforlunch.events.GetLocationFromAddressEvent;
import com.azoft.freeforlunch.events.GetLocationFromAddressResult;
import com.azoft.freeforlunch.events.GetVenuesEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.RecyclerItemClickListener;
import com.azoft.freeforlunch.ui.views.CustomSearchView;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.azoft.freeforlunch.viewmodel.VenuesMapViewModel;
import com.google.android.gms.maps.model.LatLng;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.List;

public class SelectLunchPlaceActivity extends BaseActivity {
    /**
     * Both extras are read as LatLng values in onCreate. createRequest reads the search location's
     * latitude and longitude with no null check, so that extra must be present whenever no venues
     * were restored.
     */
    public static final String EXTRA_SEARCH_LOCATION = "SelectLunchPlaceActivity.EXTRA_SEARCH_LOCATION";
    public static final String EXTRA_MY_LOCATION = "SelectLunchPlaceActivity.EXTRA_MY_LOCATION";
    /**
     * Duration in milliseconds of the show and hide animations of the create-venue panel.
     */
    public static final int DEFAULT_DURATION = 200;

    /**
     * Radius put on the request while the search view is expanded. Collapsing it puts back the
     * user's nearest-lunches search distance.
     */
    private static final Long MAX_RADIUS = 100000L;

    /**
     * Request code that onActivityResult matches to recognise the create-venue screen's answer.
     */
    private static final int REQUEST_CREATE_VENUE = 201;

    /**
     * onCreate builds a new VenuesMapViewModel only when there is no saved state, so it depends on
     * the fields marked with this annotation being restored after recreation.
     */
    @InjectSavedState
    private LatLng mSearchLocation;
    @InjectSavedState
    private LatLng mMyLocation;
    @InjectSavedState
    private ViewState mViewState;
    @InjectSavedState
    private String mQuery;

    /**
     * Not part of the saved state. It is built lazily by the first createRequest and then reused,
     * so the location and radius set on it carry over to every later query; only the query text is
     * replaced per request.
     */
    private GetVenuesEvent mGetVenuesEvent;
    @InjectSavedState
    private ArrayList<Venue> mVenues;

    @InjectView(R.id.c_map)
    private View mMapContainerView;
    @InjectView(R.id.c_list_venues)
    private View mListContainerView;

    @InjectView(R.id.c_create_venue)
    private View mCreateVenueContainerView;
    @InjectSavedState
    private VenuesMapViewModel mVenuesMapViewModel;

    @InjectView(R.id.rv_searched_venues)
    private RecyclerView mSearchedVenuesView;

    @InjectView(R.id.iv_arrow)
    private ImageView mArrowView;

    /**
     * Defaults are an empty query and list mode, so the first request carries an empty query.
     */
    public SelectLunchPlaceActivity() {
        mQuery = "";
        mViewState = ViewState.LIST;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_lunch_place;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the create-venue panel first. This instantly slides the panel down by one
        // container height, so it starts collapsed.
        initCreateVenueView();

        if (getIntent().hasExtra(EXTRA_SEARCH_LOCATION)) {
            mSearchLocation = getIntent().getParcelableExtra(EXTRA_SEARCH_LOCATION);
        }
        if (getIntent().hasExtra(EXTRA_MY_LOCATION)) {
            mMyLocation = getIntent().getParcelableExtra(EXTRA_MY_LOCATION);
        }

        // Applies the current view mode, default or restored, to the map and list containers and
        // rebuilds the menu.
        updateState(mViewState);

        if (savedInstanceState == null) {
            mVenuesMapViewModel = new VenuesMapViewModel();
        }
        // Binds the view model to the map container with the restored venues, or with null on a
        // first launch.
        mVenuesMapViewModel.onCreate(mMapContainerView, mVenues);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSearchedVenuesView.setLayoutManager(layoutManager);
        mSearchedVenuesView.setVerticalScrollBarEnabled(true);
        mSearchedVenuesView.setHasFixedSize(true);
        // Tapping a row returns the Venue stored in its tag by onBindViewHolder. The alert row
        // carries no Venue tag, so taps on it are ignored.
        mSearchedVenuesView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RecyclerView parent) {
                if (view.getTag() != null && view.getTag() instanceof Venue) {
                    final Venue venue = (Venue) view.getTag();

                    // The same result key is written here, in the popup handler and in
                    // onActivityResult; the three must match what the caller reads.
                    setResult(RESULT_OK, new Intent().putExtra("NewLunchFragment.EXTRA_VENUE", venue));
                    finish();
                }
            }
        }));

        // Same selection path as the list, for a Venue held in the popup's tag. A click with no
        // Venue tag does nothing.
        findViewById(R.id.c_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof Venue) {
                    final Venue venue = (Venue) v.getTag();

                    setResult(RESULT_OK, new Intent().putExtra("NewLunchFragment.EXTRA_VENUE", venue));
                    finish();

                }
            }
        });

        if (mVenues == null) {
            // we didn't get Venues yet
            createRequest();
        } else {
            // Restored venues refill the list without sending a new request.
            setAdapter(mVenues);
        }
    }

    /**
     * Builds the event once from the search location and the user's location. Later calls only
     * swap the query and post again. For example, typing "pizza" and then "pizz" posts the same
     * object twice with different query text.
     */
    private void createRequest() {
        if (mGetVenuesEvent == null) {
            // create request
            mGetVenuesEvent = new GetVenuesEvent(this);
            mGetVenuesEvent.setLatitude(mSearchLocation.latitude);
            mGetVenuesEvent.setLongitude(mSearchLocation.longitude);
            mGetVenuesEvent.setMyLocation(mMyLocation);
        }
        mGetVenuesEvent.setQuery(mQuery);
        Events.create(R.id.event_foursquare_get_venues).data(mGetVenuesEvent).postTo(this);
    }

    @Events.Callback(R.id.event_foursquare_get_venues)
    private void onCallbackGetVenues(final EventCallback callback) {
        // The started and finished states show and hide a progress indicator keyed by this class's
        // name. Errors go to ServerErrorHandler.
        if (callback.isStarted()) {
            showProgress(getClass().getName());
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isFinished()) {
            hideProgress(getClass().getName());
        } else if (callback.isResult()) {
            final SearchedVenuesResult searchedVenuesResult = (SearchedVenuesResult) callback.getResult();
            // Drops stale answers. If the user typed "sus" and then "sushi", a late result for
            // "sus" does not equal mQuery "sushi" and is ignored.
            if (searchedVenuesResult.getQuery().equals(mQuery)) {
                // The first accepted result changes mVenues from null, so the menu is rebuilt to
                // enable the to-map item.
                if (mVenues == null) {
                    invalidateOptionsMenu();
                }
                mVenues = searchedVenuesResult.getVenues();
                mVenuesMapViewModel.setData(searchedVenuesResult.getVenues());
                setAdapter(searchedVenuesResult.getVenues());
            }
        }
    }


    /**
     * A null address in the geocoding result shows a toast. Otherwise CreateVenueActivity is
     * opened with that address and its reply comes back through onActivityResult.
     */
    @Events.Callback(R.id.event_get_location_from_address)
    private void onCallbackGetLocationFromAddress(final EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(getClass().getName());
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isFinished()) {
            hideProgress(getClass().getName());
        } else if (callback.isResult()) {
            final GetLocationFromAddressResult result = (GetLocationFromAddressResult) callback.getResult();
            if (result.getAddress() == null) {
                showToast(R.string.location_not_found);
            } else {
                startActivityForResult(CreateVenueActivity.createCreateVenueActivity(this, result.getAddress()), REQUEST_CREATE_VENUE);
            }
        }
    }

    /**
     * The first call creates the adapter and also hides progress, which covers the restored case
     * where no request ran. Later calls only replace the data.
     */
    private void setAdapter(ArrayList<Venue> venues) {
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) mSearchedVenuesView.getAdapter();
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(venues);
            mSearchedVenuesView.setAdapter(adapter);
            hideProgress(getClass().getName());
        } else {
            adapter.setData(venues);
        }
    }

    /**
     * Exactly one of the map and list containers is visible at a time. The menu is rebuilt because
     * item visibility depends on the mode.
     */
    private void updateState(final ViewState viewState) {
        this.mViewState = viewState;
        mMapContainerView.setVisibility(mViewState == ViewState.MAP ? View.VISIBLE : View.GONE);
        mListContainerView.setVisibility(mViewState == ViewState.LIST ? View.VISIBLE : View.GONE);

        invalidateOptionsMenu();
    }


    /**
     * Runs again after every invalidateOptionsMenu, so the search listeners are attached anew each
     * time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_search, menu);

        MenuItem searchMenu = menu.findItem(R.id.menu_search_venues_id);
        final CustomSearchView customSearchView = (CustomSearchView) MenuItemCompat.getActionView(searchMenu);
        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                customSearchView.updateViewsVisibility(true, false);
                customSearchView.setHintSearchField(getString(R.string.hint_input_name_venue));
                // The radius is changed only on an existing event. It takes effect on the next
                // post, because createRequest reuses that event.
                if (mGetVenuesEvent != null) {
                    mGetVenuesEvent.setRadius(MAX_RADIUS);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                customSearchView.updateViewsVisibility(false, true);
                if (mGetVenuesEvent != null) {
                    mGetVenuesEvent.setRadius(UserPreferences.getParameters().getNearestLunchesSearchDistance());
                }
                return true;
            }
        });
        customSearchView.setOnChangeQueryListener(new CustomSearchView.OnChangeQueryListener() {
            @Override
            public void onChangeQuery(Editable s) {
                // A null Editable becomes "", so onSearchOnServer never receives null, which
                // matters because it calls equals on the query.
                onSearchOnServer(s == null ? "" : s.toString());
            }
        });

        // Search and to-map are shown only in list mode and to-list only in map mode. To-map stays
        // disabled until venues arrive.
        menu.findItem(R.id.menu_search_venues_id).setVisible(mViewState == ViewState.LIST);

        menu.findItem(R.id.menu_to_map_id).setVisible(mViewState == ViewState.LIST);
        menu.findItem(R.id.menu_to_map_id).setEnabled(mVenues != null);
        menu.findItem(R.id.menu_to_list_id).setVisible(mViewState == ViewState.MAP);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        // Only the two mode-switch items are handled here; any other item goes to the superclass.
        if (R.id.menu_to_map_id == item.getItemId()) {
            processed = true;
            updateState(ViewState.MAP);
        } else if (R.id.menu_to_list_id == item.getItemId()) {
            processed = true;
            updateState(ViewState.LIST);
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Does nothing until the first request event exists. A query equal to the current one is
     * skipped, so repeated identical text sends nothing.
     */
    public void onSearchOnServer(String query) {
        if (mGetVenuesEvent != null) {
            if (!query.equals(mQuery)) {
                // The query is stored as typed, and the result check above compares against
                // this form.
                mQuery = query;
                createRequest();
            }
        }
    }

    private void initCreateVenueView() {
        final View addressContainerView = mCreateVenueContainerView.findViewById(R.id.c_address);
        final View visibleContainerView = mCreateVenueContainerView.findViewById(R.id.c_create);
        final EditText addressView = (EditText) addressContainerView.findViewById(R.id.et_address);
        addressView.setEnabled(false);

        // Slide distance is the address container height plus a separator. For example, 48 px plus
        // 1 px gives 49 px.
        final float eachContainerHeight = getResources().getDimension(R.dimen.create_venue_address_container_height) + getResources().getDimension(R.dimen.separator_height);
        // Disables the toggle while either animation runs, so a tap in mid-slide cannot start the
        // opposite animation.
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                visibleContainerView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                visibleContainerView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        // First run uses duration 0 to snap the panel to its hidden offset at startup. The
        // duration is set to DEFAULT_DURATION afterwards for later toggles.
        final ObjectAnimator hideAnim = ObjectAnimator.ofFloat(mCreateVenueContainerView, "translationY", 0, eachContainerHeight);
        hideAnim.setDuration(0);
        hideAnim.addListener(animatorListener);
        hideAnim.start();
        hideAnim.setDuration(DEFAULT_DURATION);

        final ObjectAnimator showAnim = ObjectAnimator.ofFloat(mCreateVenueContainerView, "translationY", eachContainerHeight, 0);
        showAnim.setDuration(DEFAULT_DURATION);
        showAnim.addListener(animatorListener);

        visibleContainerView.setOnClickListener(new View.OnClickListener() {
            // Starts false, matching the instant hide above. Each click flips it and runs the
            // matching animation.
            private boolean mOpened;
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    hideAnim.start();
                    addressView.setEnabled(false);
                    mArrowView.setImageResource(R.drawable.ic_search_lunches_params_arrow);
                    mOpened = false;
                } else {
                    showAnim.start();
                    // The address field is editable only while the panel is open, and the arrow
                    // icon follows the open or closed state.
                    addressView.setEnabled(true);
                    mArrowView.setImageResource(R.drawable.ic_arrow_which_see_to_bottom);
                    mOpened = true;
                }
            }
        });
        addressContainerView.findViewById(R.id.iv_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is removed before validation, so input made only of
                // spaces counts as empty.
                final String address = addressView.getText().toString().trim();
                // v is the create button, so a disabled button or an empty address sends nothing.
                if (v.isEnabled() && isValid(address)) {
                    // Posts the trimmed address, a Geocoder and the search location; the answer
                    // arrives in onCallbackGetLocationFromAddress.
                    Events.create(R.id.event_get_location_from_address)
                            .data(new GetLocationFromAddressEvent(address, new Geocoder(SelectLunchPlaceActivity.this), mSearchLocation))
                            .single().postTo(SelectLunchPlaceActivity.this);
                }
            }
        });
    }

    /**
     * A null or empty address shows a hint toast and returns false.
     */
    private boolean isValid(final String address) {
        boolean validate = true;
        if (address == null || address.isEmpty()) {
            showToast(R.string.hint_input_address);
            validate = false;
        }
        return validate;
    }


    /**
     * The lifecycle methods below pass each activity event on to the map view model.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVenuesMapViewModel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVenuesMapViewModel.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view model is torn down before the superclass finishes destroying the activity.
        mVenuesMapViewModel.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mVenuesMapViewModel.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mVenuesMapViewModel.onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A venue made in CreateVenueActivity is handed to this screen's caller under the same
        // key, closing this screen too. Any other result goes to the superclass.
        if (requestCode == REQUEST_CREATE_VENUE && resultCode == RESULT_OK && data != null) {
            final Venue venue = (Venue) data.getSerializableExtra("CreateVenueActivity.EXTRA_VENUE");
            setResult(RESULT_OK, new Intent().putExtra("NewLunchFragment.EXTRA_VENUE", venue));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Chooses which container updateState shows and which menu items are visible.
     */
    private static enum ViewState {
        MAP,
        LIST
    }

    /**
     * Shows one row per venue. When the list holds exactly 50 venues, an extra alert row is
     * appended. For example, 50 venues give 51 rows with the alert at position 50, while 30 venues
     * give 30 venue rows.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter {
        private static final int MAX_VENUES_LIST_SIZE = 50;
        private static final int VENUE_TYPE = 0;
        private static final int ALERT_TYPE = 1;

        /**
         * Held by reference. setData swaps the list and redraws every row.
         */
        private List<Venue> mVenueList;

        private RecyclerViewAdapter(List<Venue> venueList) {
            mVenueList = venueList;
        }

        public void setData(List<Venue> venueList) {
            mVenueList = venueList;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // The view type comes from getItemViewType, so position 50 inflates the alert layout
            // and every other position inflates the venue layout.
            if (viewType == VENUE_TYPE) {
                View lunchItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_venue, viewGroup, false);
                viewHolder = new VenueHolder(lunchItem);
            } else {
                View alertItem = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_alert_venue, viewGroup, false);
                viewHolder = new AlertHolder(alertItem);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (getItemViewType(position) == VENUE_TYPE) {
                final VenueHolder holder = (VenueHolder) viewHolder;
                final Venue venue = mVenueList.get(position);
                holder.mName.setText(venue.getName());
                holder.mDescription.setText(venue.getDescription());
                holder.mDistance.setText(GeneralUtils.getLunchDistanceFormatted(SelectLunchPlaceActivity.this, venue.getVenueLocation().getDistance()));
                // The tag is what makes a tap on this row return this venue.
                holder.itemView.setTag(venue);
                Fonts.apply(holder.mMainContainer);
            } else if (getItemViewType(position) == ALERT_TYPE) {
                final AlertHolder holder = (AlertHolder) viewHolder;
                Fonts.apply(holder.mMessage);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == MAX_VENUES_LIST_SIZE ? ALERT_TYPE : VENUE_TYPE;
        }

        @Override
        public int getItemCount() {
            // Adds one slot only at exactly MAX_VENUES_LIST_SIZE, which is the slot
            // getItemViewType maps to ALERT_TYPE.
            return mVenueList.size() == MAX_VENUES_LIST_SIZE ? mVenueList.size() + 1 : mVenueList.size();
        }

        /**
         * Holds only the message text. No tag is set on this row, so the click listener ignores
         * it.
         */
        class AlertHolder extends RecyclerView.ViewHolder {
            private final TextView mMessage;

            AlertHolder(final View itemView) {
                super(itemView);
                mMessage = (TextView) itemView.findViewById(R.id.tv_use_search);
            }
        }

        /**
         * Caches the row's child views so that binding does not look them up again.
         */
        class VenueHolder extends RecyclerView.ViewHolder {
            private final View mMainContainer;
            private final TextView mName;
            private final TextView mDescription;
            private final TextView mDistance;

            VenueHolder(final View itemView) {
                super(itemView);
                mMainContainer = itemView.findViewById(R.id.ll_venue);
                mName = (TextView) itemView.findViewById(R.id.tv_venue_name);
                mDescription = (TextView) itemView.findViewById(R.id.tv_venue_description);
                mDistance = (TextView) itemView.findViewById(R.id.tv_venue_distance);
            }
        }
    }
}
