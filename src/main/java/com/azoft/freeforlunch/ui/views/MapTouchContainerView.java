/*
 * Hosts a map layout, a user info popup and a marker info window, and routes touches among them.
 * Once attached, it finds the child MapView and popup container by id and keeps the map after an
 * async callback. showUserPopup fills the popup, moves the camera so the marker sits below the
 * popup, and locks map gestures until hideUserPopup unlocks them. Popup buttons carry the shown
 * user as their tag and post named events. dispatchTouchEvent shifts touches into the info
 * window's coordinates so its drawn but unattached view can take clicks.
 */
package com.azoft.freeforlunch.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.MinimalUserData;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.events.UserClickOnMapEvent;
import com.azoft.freeforlunch.ui.activities.FriendProfileActivity;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.viewmodel.MapUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;

public class MapTouchContainerView extends RelativeLayout {

    /**
     * Event name posted each time the popup is hidden; it carries no data.
     */
    public static final String MENU_ENABLE_EVENT = "MapTouchContainerView.MENU_ENABLE_EVENT";

    /**
     * When set, its onTouch result decides whether this container steals a gesture from its
     * children.
     */
    @Nullable
    private OnTouchListener mOnTouchListener;

    /**
     * Gap in pixels between the marker position and the bottom edge of its info window, used when
     * shifting touches into info window coordinates.
     */
    private int mBottomOffsetPixels;

    /**
     * Null until the async map callback runs while attached, and null again after detach; the
     * popup, gesture and scroll methods dereference it, so they expect a map to have been
     * delivered.
     */
    @Nullable
    private GoogleMap mGoogleMap;

    /**
     * Guards the async map callback so a map that arrives after detach is not stored.
     */
    private boolean mAttached;
    /**
     * VIP flag of the user last shown, passed on to pick the marker height used in scrollTo.
     */
    private boolean mUserVip;

    private View mUserPopupContainer;
    /**
     * Set by friendStatus; the update methods refresh the popup only for a user equal to this one.
     */
    private UserForMap mSelectedUser;
    private int mUserAvatarSize;

    @Nullable
    private Marker mSelectedMarker;
    private View mInfoWindowView;
    /**
     * True while the current gesture is being fed to the info window view; set on each ACTION_DOWN
     * and replaced by that view's dispatch result.
     */
    private boolean mInfoWindowClickDispatching;

    public MapTouchContainerView(final Context context) {
        super(context);
        init(context);
    }

    public MapTouchContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapTouchContainerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapTouchContainerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        mUserAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.user_avatar_size_on_map_into_popup);
    }

    public void setOnListener(final OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning true takes the rest of the gesture from the MapView and other children; with
        // no listener nothing is intercepted.
        return null != mOnTouchListener && mOnTouchListener.onTouch(this, ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;

        // The layout must contain a MapView with this id; the popup container below is found the
        // same way.
        final MapView mapView = (MapView) findViewById(R.id.map);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The callback can come after onDetachedFromWindow has cleared the map, so it is
                // only kept while still attached.
                if (mAttached) {
                    mGoogleMap = googleMap;
                }
            }
        });

        mBottomOffsetPixels = getResources().getDimensionPixelSize(R.dimen.map_marker_info_window_bottom_offset);

        mUserPopupContainer = findViewById(R.id.ll_user_popup_container);
        // Listeners are bound once per attach; the data for each click comes from view tags set
        // later by updateUserInfo.
        initListenersForUserPopup();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        mGoogleMap = null;
    }

    public boolean isUserPopupVisible() {
        return mUserPopupContainer.isShown();
    }

    public void hideUserPopup() {
        // Other parts listen for this event; it is posted even if the popup was already hidden.
        Events.create(MENU_ENABLE_EVENT).post();
        mUserPopupContainer.setVisibility(View.GONE);
        // Undoes the gesture lock set by showUserPopup.
        enabledGesturesMap(true);
    }

    public void showUserPopup(@NonNull final Marker marker, @Nullable final UserForMap user, final boolean isUseInMenu) {
        // A null user leaves the popup, camera and gestures untouched.
        if (null != user) {
            mUserVip = user.isVip();
            updateUserInfo(user);
            mUserPopupContainer.setVisibility(View.VISIBLE);

            // From the menu the camera zooms to level 16 on the marker first; otherwise the
            // current zoom is kept unless it is very low.
            if (isUseInMenu) {
                scrollAndZoomToUserMarker(marker);
            } else {
                scrollCameraToUserMarker(marker);
            }

            // Gestures stay off until hideUserPopup, so the popup placement is not dragged away.
            enabledGesturesMap(false);
        }
    }

    private void scrollAndZoomToUserMarker(final Marker marker) {
        // The pixel scroll in scrollTo depends on the projection, so it runs only after this zoom
        // finishes; if the animation is cancelled no scroll happens.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16f), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                scrollTo(marker);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void scrollCameraToUserMarker(final Marker marker) {
        float zoom = mGoogleMap.getCameraPosition().zoom;
        // Below zoom 3 the camera first zooms to 4, then scrolls when that animation ends; from
        // zoom 3 upward it scrolls at once.
        if (3f > zoom) {
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(4f), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    scrollTo(marker);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            scrollTo(marker);
        }
    }

    public void scrollTo(final Marker marker) {
        // Moves the camera so the marker is centred horizontally and its screen y equals the popup
        // height plus 1.5 marker heights. Example: width 1080, marker at (300, 1500), popup 600
        // high, marker 100 high: offsetX = 240, offsetY = 600 - 1500 = -900, plus 150 gives -750,
        // so scrollBy(-240, 750) puts the marker at (540, 750).
        final Point markerPositionOnScreen = mGoogleMap.getProjection().toScreenLocation(marker.getPosition());

        final int offsetY = mUserPopupContainer.getHeight() - markerPositionOnScreen.y;

        final int offsetUpYOnMarkerPosition = offsetY + (int) (MapUtils.getUserMarkerHeight(getContext(), mUserVip) * 1.5f);
        final int offsetX = getWidth() / 2 - markerPositionOnScreen.x;

        mGoogleMap.animateCamera(CameraUpdateFactory.scrollBy(-offsetX, -offsetUpYOnMarkerPosition));
    }

    private void enabledGesturesMap(boolean state) {
        // All four gesture kinds are switched together, so the map is either fully movable or
        // fully frozen.
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(state);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(state);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(state);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(state);
    }

    private void updateUserInfo(@Nullable final UserForMap user) {
        if (null != user) {
            final ImageView avatarView = (ImageView) mUserPopupContainer.findViewById(R.id.iv_avatar_id);
            final TextView nameTextView = (TextView) mUserPopupContainer.findViewById(R.id.tv_name_id);
            final TextView infoTextView = (TextView) mUserPopupContainer.findViewById(R.id.tv_info_id);
            final TextView countTextView = (TextView) mUserPopupContainer.findViewById(R.id.tv_count_id);
            final TextView giftTextView = (TextView) mUserPopupContainer.findViewById(R.id.tv_gift_id);
            final View coverView = mUserPopupContainer.findViewById(R.id.v_cover);
            final View coverVipView = mUserPopupContainer.findViewById(R.id.v_vip_cover);
            final Button giftButton = (Button) mUserPopupContainer.findViewById(R.id.b_gift);

            // An empty or null avatar URL falls back to the default circle image; otherwise the
            // image loads at the popup avatar size.
            if (TextUtils.isEmpty(user.getAvatarFileUrl())) {
                avatarView.setImageResource(R.drawable.ic_ava_circle_default);
            } else {
                ImageUtils.doubleLoadImages(avatarView.getContext(), mUserAvatarSize, user.getAvatarFileUrl(), avatarView, user.isVip());
            }
            nameTextView.setText(user.getName());
            infoTextView.setText(getInfoOfUser(user));
            countTextView.setText(String.valueOf(user.getRating()));
            giftTextView.setText(String.valueOf(user.getGiftsCount()));

            if (user.isVip()) {
                coverView.setVisibility(View.GONE);
                coverVipView.setVisibility(View.VISIBLE);
                giftButton.setBackgroundResource(R.drawable.btn_gold);
            } else {
                coverView.setVisibility(View.VISIBLE);
                coverVipView.setVisibility(View.GONE);
                giftButton.setBackgroundResource(R.drawable.btn_green);
            }

            // Each action view keeps the user as its tag so its click listener can read it; the
            // avatar uses a keyed tag because its listener reads R.id.holder.
            avatarView.setTag(R.id.holder, user);
            mUserPopupContainer.findViewById(R.id.c_lunch_connect).setTag(user);
            mUserPopupContainer.findViewById(R.id.c_write_message).setTag(user);
            giftButton.setTag(user);

            // Also records this user as the selected user and tags the friends button.
            friendStatus(user);
        }
    }

    private void initListenersForUserPopup() {
        mUserPopupContainer.findViewById(R.id.iv_avatar_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyed tag stored by updateUserInfo is read back as MinimalUserData; before
                // any user is shown it is null and the click does nothing.
                final MinimalUserData data = (MinimalUserData) v.getTag(R.id.holder);
                if (null != data) {
                    FriendProfileActivity.startFriendsActivity(v.getContext(), data.getId(), data.isVip());
                }
            }
        });
        mUserPopupContainer.findViewById(R.id.c_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The instanceof check also rejects a null tag, so clicks before a user is tagged
                // post nothing; the event carries the user wrapped in UserClickOnMapEvent, while
                // the later buttons post the raw user.
                if (v.getTag() instanceof UserForMap) {
                    Events
                            .create("SearchLunchesFragment.EVENT_USER_ON_MAP_CLICK")
                            .data(new UserClickOnMapEvent((UserForMap) v.getTag()))
                            .post();
                }
            }
        });
        mUserPopupContainer.findViewById(R.id.c_lunch_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof UserForMap) {
                    Events
                            .create("SearchLunchesFragment.EVENT_USER_INVITE_TO_LUNCH")
                            .data(v.getTag())
                            .post();
                }
            }
        });
        mUserPopupContainer.findViewById(R.id.c_write_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof UserForMap) {
                    Events
                            .create("SearchLunchesFragment.EVENT_USER_WRITE_MESSAGE")
                            .data(v.getTag())
                            .post();
                }
            }
        });
        mUserPopupContainer.findViewById(R.id.b_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof UserForMap) {
                    Events
                            .create("SearchLunchesFragment.EVENT_USER_SEND_GIFT")
                            .data(v.getTag())
                            .post();
                }
            }
        });
        mUserPopupContainer.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideUserPopup();
            }
        });
    }

    private void friendStatus(@NonNull final UserForMap userForMap) {
        // Called on every updateUserInfo, so the last user shown becomes the selected user.
        mSelectedUser = userForMap;

        final View friendContainer = mUserPopupContainer.findViewById(R.id.c_friends);
        final ImageView friendImageView = (ImageView) mUserPopupContainer.findViewById(R.id.iv_friends);
        final TextView friendTextView = (TextView) mUserPopupContainer.findViewById(R.id.tv_friends);

        // FRIEND, NONE and PENDING each set their own label and icon; any other status hides the
        // friends button.
        switch (userForMap.getFriendStatus()) {
            case FRIEND:
                friendContainer.setVisibility(View.VISIBLE);
                friendTextView.setText(R.string.button_remove_friends);
                friendImageView.setImageResource(R.drawable.ic_delete_from_friends);
                break;
            case NONE:
                friendContainer.setVisibility(View.VISIBLE);
                friendTextView.setText(R.string.button_add_to_friend);
                friendImageView.setImageResource(R.drawable.ic_add_to_friend);
                break;
            case PENDING:
                friendContainer.setVisibility(View.VISIBLE);
                friendTextView.setText(R.string.button_pending_to_friend);
                friendImageView.setImageResource(R.drawable.ic_add_to_friends_waiting);
                break;
            default:
                friendContainer.setVisibility(View.GONE);
                break;
        }
        friendContainer.setTag(userForMap);
    }

    /**
     * Joins the age text and the city name with a comma, skipping either part when missing. For
     * example, age "25" and a city give "25, <city name>"; only a city gives just the name;
     * neither gives an empty string.
     */
    private CharSequence getInfoOfUser(final UserForMap user) {
        final StringBuilder builder = new StringBuilder();
        if (null != user.getBirthDate()) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(user.getBirthDate());

            final String age = GeneralUtils.getAge(getContext(), calendar);
            // GeneralUtils.getAge may return empty text, in which case no age and no leading comma
            // are written.
            if (!TextUtils.isEmpty(age)) {
                builder.append(age);
            }
        }
        if (null != user.getCity()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(CityInfoUtils.getName(user.getCity()));
        }
        return builder.toString();
    }

    public void onMapClicked() {
        if (isUserPopupVisible()) {
            hideUserPopup();
        }
    }

    /**
     * Only the friends and lunch connect buttons are toggled; message, gift, avatar and close stay
     * clickable.
     */
    public void setEnabledPopupActions(final boolean isEnable) {
        mUserPopupContainer.findViewById(R.id.c_friends).setEnabled(isEnable);
        mUserPopupContainer.findViewById(R.id.c_lunch_connect).setEnabled(isEnable);
    }

    public void updateUserFriendStatus(final UserForMap userForMap) {
        // Compared with equals, so a different object for the same selected user still counts;
        // with no selected user nothing changes.
        if (null != mSelectedUser && mSelectedUser.equals(userForMap)) {
            friendStatus(userForMap);
        }
    }

    public void updateUser(@Nullable final UserForMap userForMap) {
        if (null != mSelectedUser && mSelectedUser.equals(userForMap)) {
            updateUserInfo(userForMap);
        }
    }

    @Nullable
    public UserForMap getSelectedUser() {
        return mSelectedUser;
    }

    /**
     * Stores the marker and the view drawn as its info window; dispatchTouchEvent uses both to
     * route taps, and when the map is ready the camera may scroll so the window is not cut off at
     * the top.
     */
    public void setMarkerWithInfoWindow(@Nullable final Marker marker, final View view) {
        mSelectedMarker = marker;
        mInfoWindowView = view;

        if (null != mInfoWindowView && null != mGoogleMap) {
            //Measure the width and height of the info window popup
            final int delta = 100000;
            // AT_MOST with a very large bound lets the view take its own wrap size rather than a
            // forced one.
            int size = View.MeasureSpec.makeMeasureSpec(delta, View.MeasureSpec.AT_MOST);
            mInfoWindowView.measure(size, size);

            //To move the map to correctly display marker info window
            final Point mapPoint = mGoogleMap.getProjection().toScreenLocation(mSelectedMarker.getPosition());
            // The window top is the marker y minus the marker size minus the window height; if
            // negative, the camera scrolls up by that amount. Example: y 300, marker 120, height
            // 250 gives -70, so scrollBy(0, -70) brings the top to 0.
            final int deltaY = mapPoint.y - view.getResources().getDimensionPixelSize(R.dimen.map_marker_size);
            final int infoWindowHeightStartPosition = deltaY - mInfoWindowView.getMeasuredHeight();
            if (0 > infoWindowHeightStartPosition) {
                mGoogleMap.animateCamera(CameraUpdateFactory.scrollBy(0, infoWindowHeightStartPosition));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull final MotionEvent ev) {
        // Each new gesture starts out routed to the info window; if that view declines, the rest
        // of the gesture goes to the normal children.
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            mInfoWindowClickDispatching = true;
        }

        if (!mInfoWindowClickDispatching) {
            return super.dispatchTouchEvent(ev);
        } else if (!hasMarker() || null == mGoogleMap || null == mInfoWindowView) {
            return super.dispatchTouchEvent(ev);
        }

        final Point mPointInfoWindow = mGoogleMap.getProjection().toScreenLocation(mSelectedMarker.getPosition());

        final MotionEvent copy = MotionEvent.obtain(ev);

        // Shift ev coordinates to info window coordinates.
        copy.offsetLocation(-mPointInfoWindow.x + (mInfoWindowView.getWidth() / 2f), -mPointInfoWindow.y + mInfoWindowView.getHeight() + mBottomOffsetPixels);

        // A false result clears the flag, so later events of this gesture skip the info window
        // entirely.
        mInfoWindowClickDispatching = mInfoWindowView.dispatchTouchEvent(copy);

        // On ACTION_UP the children never get the event, and true is returned either way; a
        // consumed tap also closes the info window and forgets the marker.
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            if (mInfoWindowClickDispatching) {
                mSelectedMarker.hideInfoWindow();
                mSelectedMarker = null;
            }
        } else {
            // For other actions the children get the event only if the info window did not consume
            // it.
            return mInfoWindowClickDispatching || super.dispatchTouchEvent(ev);
        }
        return true;
    }

    private boolean hasMarker() {
        // True only while a marker is set and the map reports its info window as shown.
        return null != mSelectedMarker && mSelectedMarker.isInfoWindowShown();
    }
}
