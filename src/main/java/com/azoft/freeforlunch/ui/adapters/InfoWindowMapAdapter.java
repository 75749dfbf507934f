/*
 * Supplies Google Maps info windows for markers that group lunches by position. A marker whose
 * position has one lunch opens that lunch's details at once. With several lunches, a reused view
 * is filled with up to a configured number of rows showing start time and owner avatar. The view
 * is registered with MapTouchContainerView so that row touches can be handled. mSelectedMarker and
 * mInfoWindowShown link getInfoWindow, the redraw paths (avatar load, press state) and
 * setLocationsWithLunches, which rebuilds the open window when data changes.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.app.Fragment;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.User;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.activities.LunchDetailsActivity;
import com.azoft.freeforlunch.ui.views.MapTouchContainerView;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.time4j.PlainTime;
import net.time4j.PlainTimestamp;

public class InfoWindowMapAdapter implements GoogleMap.InfoWindowAdapter {

    @NonNull
    private final View mInfoWindowView;
    @NonNull
    private final ViewGroup mLunchesListContainer;
    @NonNull
    private final MapTouchContainerView mMapTouchView;
    @NonNull
    private final Fragment mFragment;
    @NonNull
    private final LayoutInflater mInflater;
    /**
     * Upper limit on the number of lunch rows, read from resources.
     */
    private final int mMapItemsCount;
    /**
     * Set true once a window is shown for a multi-lunch marker. Cleared when a lunch is opened, so
     * a data refresh does not reopen the window afterwards.
     */
    private boolean mInfoWindowShown;
    /**
     * Marker whose rows are in mLunchesListContainer right now. getInfoWindow skips rebuilding
     * while the same marker is asked for again.
     */
    @Nullable
    private Marker mSelectedMarker;
    @NonNull
    private Map<LatLng, List<Lunch>> mLunchLocations;

    public InfoWindowMapAdapter(@NonNull MapTouchContainerView mapTouchView, @NonNull Fragment fragment) {
        mMapTouchView = mapTouchView;
        // Starts empty, so lookups return null until setLocationsWithLunches supplies data.
        mLunchLocations = Collections.emptyMap();
        mInflater = LayoutInflater.from(mapTouchView.getContext());
        // Inflated once with no parent. The same view instance is returned for every marker.
        mInfoWindowView = mInflater.inflate(R.layout.item_search_map_info_window, null);
        mLunchesListContainer = (ViewGroup) mInfoWindowView.findViewById(R.id.c_lunches_list);
        mMapItemsCount = mapTouchView.getResources().getInteger(R.integer.map_info_window_max_items_count);
        mFragment = fragment;
    }

    /**
     * Clears the shown flag, then starts the details screen for a result through the fragment.
     */
    private void onViewClicked(@NonNull Lunch lunch) {
        mInfoWindowShown = false;
        LunchDetailsActivity.startDetailsActivityForResult(mFragment, lunch, 25236);
    }

    /**
     * Returns the lunch only when exactly one sits at the marker's position. Returns null for none
     * or several. For none it also clears the container's registered marker.
     */
    @Nullable
    public Lunch getOneLunchAtMarker(@NonNull Marker marker) {
        final List<Lunch> lunches = mLunchLocations.get(marker.getPosition());
        if (null == lunches || lunches.isEmpty()) {
            mMapTouchView.setMarkerWithInfoWindow(null, null);
            return null;
        }

        if (1 != lunches.size()) {
            return null;
        }

        return lunches.get(0);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Reset first, because an earlier call may have left the list invisible.
        mLunchesListContainer.setVisibility(View.VISIBLE);
        // Single-lunch case: opens details straight away and returns the view with the list
        // hidden. mSelectedMarker is left unchanged.
        if (mLunchLocations.get(marker.getPosition()) != null && 1 == mLunchLocations.get(marker.getPosition()).size()) {
            mLunchesListContainer.setVisibility(View.INVISIBLE);
            onViewClicked(mLunchLocations.get(marker.getPosition()).get(0));
            return mInfoWindowView;
        }
        mInfoWindowShown = true;

        // Redraw request for the same marker, for example from mCallback or switchButtonState. It
        // re-registers the existing rows without rebuilding them and hides them while the user
        // popup is visible.
        if (marker.equals(mSelectedMarker)) {
            mMapTouchView.setMarkerWithInfoWindow(marker, mInfoWindowView);
            if (mMapTouchView.isUserPopupVisible()) {
                mLunchesListContainer.setVisibility(View.INVISIBLE);
            }
            return mInfoWindowView;
        }
        // Recorded before building, so later redraws of this marker take the shortcut above.
        mSelectedMarker = marker;

        // setup info window
        mLunchesListContainer.removeAllViews();
        final List<Lunch> lunches = mLunchLocations.get(marker.getPosition());
        // Nothing to list: the container forgets the marker and an empty, invisible list is
        // returned.
        if (null == lunches || lunches.isEmpty()) {
            mMapTouchView.setMarkerWithInfoWindow(null, null);
            mLunchesListContainer.setVisibility(View.INVISIBLE);
            return mInfoWindowView;
        }

        // setup info window items
        final int iconSize = mFragment.getResources().getDimensionPixelSize(R.dimen.map_marker_info_window_ava_size);

        Lunch lunch;
        // Example: 7 lunches with a limit of 4 give 4 rows and 3 separators.
        final int length = Math.min(lunches.size(), mMapItemsCount);
        for (int i = 0; i < length; ++i) {
            lunch = lunches.get(i);
            final View itemView = mInflater.inflate(R.layout.item_search_map_info_line, mLunchesListContainer, false);
            final View itemContainer = itemView.findViewById(R.id.c_map_info_item);
            final TextView titleTextView = (TextView) itemView.findViewById(R.id.tv_map_info_title);
            final ImageView avaImageView = (ImageView) itemView.findViewById(R.id.iv_avatar_id);

            itemContainer.setOnTouchListener(mContainerTouchListener);
            // The touch listener reads the lunch back from this tag to know which row was pressed.
            itemContainer.setTag(R.id.holder, lunch);

            final PlainTimestamp startTimeWithDate = lunch.getStartDate();
            final PlainTime startTime = startTimeWithDate.getWallTime();
            titleTextView.setText(GeneralUtils.getLunchTimeFormatted(itemView.getContext(), startTime));

			final User ownerUser = lunch.getOwnerUser();
            final RequestCreator avaRequest;
            //noinspection ConstantConditions
            if (ownerUser.getAvatarFileUrl() == null) {
				avaRequest = ServerConnector.getPicasso().load(R.drawable.map_info_window_ava_map);
			} else {
                avaRequest = ServerConnector.getPicasso()
                        .load(ownerUser.getAvatarFileUrl() + GeneralUtils.getWidthParamForImage(iconSize))
                        .placeholder(R.drawable.map_info_window_ava_map);
            }
            // Both request kinds share size, transform and mCallback. The callback redraws the
            // window once the image is ready.
            avaRequest
                    .noFade()
                    .resizeDimen(R.dimen.map_marker_info_window_ava_size, R.dimen.map_marker_info_window_ava_size)
                    .transform(ImageUtils.getMapInfoAvaTransform(avaImageView.getContext()))
                    .into(avaImageView, mCallback);

            mLunchesListContainer.addView(itemView);
            // Separators go only between rows, never after the last one.
            if (i < length - 1) {
                mLunchesListContainer.addView(mInflater.inflate(R.layout.item_search_map_info_line_separator, mLunchesListContainer, false));
            }
        }

        // Registers the marker and view with the touch container for rows that were actually
        // built.
        mMapTouchView.setMarkerWithInfoWindow(marker, mInfoWindowView);
        return mInfoWindowView;
	}

    /**
     * Maps draws an info window as a snapshot, so an avatar that arrives later is not seen until
     * showInfoWindow runs again. That call re-enters getInfoWindow, which takes the same-marker
     * shortcut.
     */
    private final Callback mCallback = new Callback() {
        @Override
        public void onSuccess() {
            if (null == mSelectedMarker) {
                return;
            }

            if (mSelectedMarker.isInfoWindowShown()) {
                mSelectedMarker.showInfoWindow();
            }
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Changes the row background, then re-shows the window so the snapshot picks up the pressed or
     * normal state.
     */
    private void switchButtonState(boolean needToPress, @NonNull View v) {
        if (needToPress) {
            v.setBackgroundResource(R.drawable.map_info_window_item_pressed);
        } else {
            v.setBackgroundResource(android.R.color.transparent);
        }
        if (null != mSelectedMarker && mSelectedMarker.isInfoWindowShown()) {
            mSelectedMarker.showInfoWindow();
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow always returns a view, so Maps never uses these
        // contents.
        return null;
    }

    @NonNull
    private final View.OnTouchListener mContainerTouchListener = new View.OnTouchListener() {
        // Reused across events to avoid allocating a Rect on every ACTION_UP.
        private final Rect mTmpRect = new Rect();

        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            final Object tag = v.getTag(R.id.holder);
            // Views without a Lunch tag are ignored, and the event is left unconsumed.
            if (!(tag instanceof Lunch)) {
                return false;
            }

            final Lunch lunch = (Lunch) tag;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on ACTION_DOWN keeps the following events of the gesture
                    // coming to this view.
                    switchButtonState(true, v);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    switchButtonState(false, v);
                    return false;
                case MotionEvent.ACTION_UP:
                    // A release inside the view's bounds counts as a click. Example: on a 200x60
                    // row, a release at (210, 30) is outside, so the row only un-presses.
                    mTmpRect.set(0, 0, v.getWidth(), v.getHeight());
                    if (mTmpRect.contains((int) event.getX(), (int) event.getY())) {
                        switchButtonState(false, v);
                        onViewClicked(lunch);
                        return true;
                    }
                    switchButtonState(false, v);
                    return false;
            }
            // Other actions, such as ACTION_MOVE, are consumed without changing state.
            return true;
        }
    };

    public void setLocationsWithLunches(@Nullable Map<LatLng, List<Lunch>> lunchLocations) {
        // A null map becomes an empty map, keeping mLunchLocations non-null.
        mLunchLocations = lunchLocations == null ? Collections.<LatLng, List<Lunch>>emptyMap() : lunchLocations;
        showWindowIfWeCan();
    }

    /**
     * Acts only when a multi-lunch window is open. It reopens the window only if the selected
     * marker's position is still a key in the new data.
     */
    private void showWindowIfWeCan() {
        if (mSelectedMarker == null || !mInfoWindowShown) {
            return;
        }
        for (Map.Entry<LatLng, List<Lunch>> entry : mLunchLocations.entrySet()) {
            if (mSelectedMarker.getPosition().equals(entry.getKey())) {
                final Marker marker = mSelectedMarker;
                // Cleared so getInfoWindow builds the rows again from the new data.
                mSelectedMarker = null;
                // Re-entering getInfoWindow with mSelectedMarker now null rebuilds the rows, or
                // hides the list if the position has no lunches left.
                marker.showInfoWindow();
                return;
            }
        }
    }
}
