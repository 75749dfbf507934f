/*
 * Shows the signed-in user's own profile: avatar, an age-and-city line, horizontal gallery and
 * gift strips, and a VIP button. On create it binds the profile it is given through
 * initUserProfile and, while mShouldUpdate is set, posts event_get_profile. Each fetched profile
 * is saved to preferences and rebound, and the first new gift in it is opened in the gifts viewer
 * once per reset of mNewGiftsWasShowed. A push broadcast received while the screen is resumed
 * resets that flag and triggers a refetch. Gallery taps, photo uploads, gift reads and gift
 * removals go through the Events bus, and the saved-state flags mGalleryPhotoClicked and
 * mControlsEnabled block repeated taps or taps during progress.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserGift;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.databinding.ActivityUserProfileBinding;
import com.azoft.freeforlunch.events.GiftActionEvent;
import com.azoft.freeforlunch.events.UploadGalleryPhotoEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.adapters.GalleryRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.adapters.UserGiftsRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.decoration.GalleryDecorator;
import com.azoft.freeforlunch.ui.dialogs.GiftsViewerDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.ui.fragments.PhoneResourcesFragment;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Transformation;

import java.util.Calendar;

public class UserProfileActivity extends BaseAuthActivity implements PhoneResourcesFragment.OnPhoneResourceSelected {

    /**
     * Request code for EditProfileActivity; only this code together with RESULT_OK makes
     * onActivityResult clear the image cache and rebind the profile.
     */
    private static final int EDIT_REQUEST_CODE = 1112;
    /**
     * One tag shared by every dialog and by the PhoneResourcesFragment shown from this screen.
     */
    private static final String FRAGMENT_TAG = "UserProfileActivity.FRAGMENT_TAG";
    /**
     * Request code for GalleryViewerActivity; any result with this code clears
     * mGalleryPhotoClicked, and RESULT_OK also refetches the profile.
     */
    private static final int REQUEST_CODE_GALLERY_VIEWER = 1628;

    /**
     * Stays true until the first successful event_get_profile result; it is kept in saved state,
     * so a recreated activity skips the fetch once one has succeeded.
     */
    @InjectSavedState
    protected boolean mShouldUpdate = true;
    /**
     * Set after a successful edit so the next initUserProfile clears the whole Picasso cache
     * before loading the avatar, and is then reset.
     */
    @InjectSavedState
    protected boolean mShouldUpdateAva;
    private ActivityUserProfileBinding mBinding;

    /**
     * Prevents opening a second gallery viewer or photo picker. It is cleared when the viewer
     * returns, when the picker reports success or failure, or when the photo-limit dialog is
     * shown.
     */
    @InjectSavedState
    private boolean mGalleryPhotoClicked;
    /**
     * The inverse of the progress state, set in additionalActionWhenProgressUpdated; avatar and
     * gallery taps are ignored while it is false.
     */
    @InjectSavedState
    private boolean mControlsEnabled = true;
    /**
     * Makes the new-gift viewer open automatically at most once until the next push resets it.
     */
    @InjectSavedState
    private boolean mNewGiftsWasShowed;

    //it has to be updated when new push is received, to start gifts viewer
    private final BroadcastReceiver mProfileUpdateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Reset first so the profile that the push causes to be fetched can open the gift
            // viewer again.
            mNewGiftsWasShowed = false;
            Events.create(R.id.event_update_profile_from_push).post();
            // Answers on a second local action with sendBroadcastSync, so receivers of that action
            // run before onReceive returns.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("PushHandler.INTENT_FILTER_USER_PROFILE_CALLBACK"));
        }
    };

    @Override
    protected int getLayoutResourceId() {
        // Returns 0 because the layout is set by initDataBinding through DataBindingUtil rather
        // than by resource id.
        return 0;
    }

    @Override
    protected void initDataBinding() {
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_user_profile);
    }

    @Override
    protected void additionalActions() {
        // The null check covers the case where no profile is available yet; the transparent theme
        // is applied only to VIP users.
        if (null != getUserProfile() && getUserProfile().isVip()) {
            setTheme(R.style.TransparentToolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a push that arrives
        // while the screen is paused does not trigger a refetch here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProfileUpdateBroadcastReceiver, new IntentFilter("PushHandler.INTENT_FILTER_USER_PROFILE"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProfileUpdateBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState, final UserProfile userProfile) {
        // initViews must run before initUserProfile, because initUserProfile casts the adapters
        // that initViews installs.
        setArrowNavIcon();
        initViews();
        initUserProfile(userProfile);

        if (mShouldUpdate) {
            updateProfileFromServer();
        }
    }

    private void changeMainContainerAndToolbar() {
        if (getUserProfile().isVip()) {
            setTransparentToolbar();
        } else {
            setDefaultToolbar();
        }
    }

    private void updateProfileFromServer() {
        // postTo(this) routes the result to onCallbackGetProfile in this activity.
        Events.create(R.id.event_get_profile).data(getUserToken()).postTo(this);
    }

    private void initViews() {
        // The gallery and gift strips both scroll horizontally and share the same decorator.
        mBinding.rvGallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBinding.rvGallery.addItemDecoration(new GalleryDecorator(this));
        mBinding.rvGallery.setAdapter(new GalleryRecyclerViewAdapter(this, true));

        mBinding.rvGifts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBinding.rvGifts.addItemDecoration(new GalleryDecorator(this));
        mBinding.rvGifts.setAdapter(new UserGiftsRecyclerViewAdapter(this, false));

        mBinding.bVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackShowVipScreenProfileEvent(UserProfileActivity.this,
                        UserPreferences.getEntersCount(getUserProfile().getId()));
                startActivity(new Intent(UserProfileActivity.this, VipPreviewActivity.class));
            }
        });
    }

    /**
     * Does nothing for a null profile. It is called from onCreate, after a successful edit, and
     * for each fetched profile, so every step here must be safe to repeat.
     */
    protected void initUserProfile(final UserProfile profile) {
        if (null != profile) {
            mBinding.setUser(profile);
            changeMainContainerAndToolbar();

            // The city lookup completes asynchronously, and its result fills tvInfoId in
            // onCallbackGetCountryCode.
            Events.create(R.id.event_get_city_from_user_profile).data(profile).postTo(this);

            if (mShouldUpdateAva) {
                final Picasso picasso = ServerConnector.getPicasso();
                // Clears the entire Picasso cache, not only the avatar, so an edited avatar served
                // from the same URL is downloaded again.
                PicassoTools.clearAllCache(picasso);
                mShouldUpdateAva = false;
            }

            // An empty avatar URL shows the default circle image and attaches no preview listener.
            if (TextUtils.isEmpty(profile.getAvatarFileUrl())) {
                mBinding.ivAvatarId.setImageResource(R.drawable.ic_ava_circle_default);
            } else {
                mBinding.ivAvatarId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mControlsEnabled) {
                            // The preview opens the profile's photo URL, which is a different
                            // field from the avatar URL loaded below.
                            startActivity(new Intent(UserProfileActivity.this, PreviewPhotoActivity.class)
                                    .putExtra("com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY", profile.getPhotoFileUrl()));
                        }
                    }
                });

                final int iconSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
                final Picasso picasso = ServerConnector.getPicasso();
                final Transformation transform = ImageUtils.getActualTransformationForAva(this, profile.isVip());
                // The avatar URL gets a width parameter sized to the avatar dimension, and the
                // placeholder shows until the transformed image arrives.
                picasso.load(profile.getAvatarFileUrl() + GeneralUtils.getWidthParamForImage(iconSize))
                       .fit()
                       .placeholder(R.drawable.ic_ava_circle_default)
                       .transform(transform)
                       .into(mBinding.ivAvatarId);
            }

            ((GalleryRecyclerViewAdapter) mBinding.rvGallery.getAdapter()).setPhotos(profile.getGalleryPhotos());
            ((UserGiftsRecyclerViewAdapter) mBinding.rvGifts.getAdapter()).setGifts(profile.getUserGifts());
        }
    }

    /**
     * Only the first new gift found is opened, but the viewer receives the whole gift list.
     */
    private void showNewGifts(final UserProfile profile) {
        for (final UserGift gift : profile.getUserGifts()) {
            if (gift.isNewGift()) {
                showGiftViewer(gift);
                break;
            }
        }
    }

    @Events.Callback(R.id.event_get_city_from_user_profile)
    private void onCallbackGetCountryCode(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            final StringBuilder ageWithCityBuilder = new StringBuilder();
            if (getUserProfile().getBirthDate() != null) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(getUserProfile().getBirthDate());
                final String age = GeneralUtils.getAge(this, calendar);
                if (!TextUtils.isEmpty(age)) {
                    ageWithCityBuilder.append(age);
                }
            }
            // The comma is added only when both an age and a non-null city exist, which matches
            // the null check on the city below.
            if (ageWithCityBuilder.length() > 0 && callback.getResult() != null) {
                ageWithCityBuilder.append(", ");
            }

            final City cityInfo = callback.getResult();
            if (cityInfo != null) {
                ageWithCityBuilder.append(CityInfoUtils.getName(cityInfo));
            }

            mBinding.tvInfoId.setText(ageWithCityBuilder);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        // The edit item opens EditProfileActivity for a result; every other item goes to the base
        // class.
        if (R.id.menu_edit_id == item.getItemId()) {
            final Intent intent = new Intent(this, EditProfileActivity.class);
            startActivityForResult(intent, EDIT_REQUEST_CODE);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit, updateUserProfile runs first so that getUserProfile() returns
        // the edited profile to rebind.
        if ((RESULT_OK == resultCode) && (EDIT_REQUEST_CODE == requestCode)) {
            mShouldUpdateAva = true;
            updateUserProfile();
            initUserProfile(getUserProfile());
        } else if (REQUEST_CODE_GALLERY_VIEWER == requestCode) {
            mGalleryPhotoClicked = false;
            if (RESULT_OK == resultCode) {
                updateProfileFromServer();
            }
        }
    }

    private void uploadGalleryPhotoOnServer(String imagePath) {
        Events.create(R.id.event_upload_gallery_photo)
                .data(new UploadGalleryPhotoEvent(getUserToken(), imagePath)).postTo(this);
    }

    /**
     * Progress is keyed by the callback id string, so it is shown on start and hidden on finish
     * independently of other events.
     */
    @Events.Callback(R.id.event_upload_gallery_photo)
    private void onCallbackUploadGalleryPhoto(EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            updateProfileFromServer();
        }

        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(final EventCallback callback) {
        // Errors are ignored here; mShouldUpdate stays true, so a recreated activity tries the
        // fetch again.
        if (callback.isResult()) {
            final UserProfile profile = callback.getResult();
            // The profile is persisted before updateUserProfile and rebinding, and is then
            // broadcast on event_update_prefs_profile to other listeners.
            UserPreferences.saveUserProfile(profile);
            updateUserProfile();
            initUserProfile(profile);
            mShouldUpdate = false;

            Events.create(R.id.event_update_prefs_profile).data(profile).post();

            if (!mNewGiftsWasShowed) {
                // The flag is set before showing the viewer, so later refetches (after an upload
                // or a gallery change) do not reopen it.
                mNewGiftsWasShowed = true;
                showNewGifts(profile);
            }
        }
    }

    @Events.Callback(R.id.event_gift_read)
    private void onCallbackGiftRead(final EventCallback callback) {
        //reset the status flag of the gift when the request failed
        if (callback.isError()) {
            // An error carries no result, so the gift comes from the original event's data and its
            // status flag is reset.
            final GiftActionEvent event = (GiftActionEvent) callback.getEvent().getData();
            event.getGift().setStatusUpdated(false);
        } else if (callback.isResult()) {
            final UserGift gift = callback.getResult();
            gift.setStatusUpdated(false);
            gift.setNewGift(false);
            // On success the gift is marked as not new, and profile info is refreshed with post(),
            // not postTo(this).
            Events.create(R.id.event_get_user_profile_info).data(getUserToken()).post();
        }
    }

    @Events.Callback(R.id.event_gift_remove)
    private void onCallbackGiftRemove(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), this);
        } else if (callback.isResult()) {
            Events.create(R.id.event_get_user_profile_info).data(getUserToken()).post();
            removeGiftFromUserData(callback.<UserGift>getResult());
        }

        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    /**
     * Removes the gift from the profile, saves it, updates the gift section, and pushes the new
     * list to the open gifts viewer.
     */
    public void removeGiftFromUserData(final UserGift gift) {
        // The index is taken before removal so the adapter can remove the same position; a gift
        // not in the list gives -1.
        final int index = getUserProfile().getUserGifts().indexOf(gift);
        getUserProfile().getUserGifts().remove(gift);
        UserPreferences.saveUserProfile(getUserProfile());

        // When no gifts remain, the whole user is rebound so the layout reflects an empty list.
        // Otherwise only the count text changes (posted to the view's queue) and the adapter
        // removes the single item.
        if (getUserProfile().getGiftsCount() == 0) {
            mBinding.setUser(getUserProfile());
        } else {
            mBinding.tvGiftId.post(new Runnable() {
                @Override
                public void run() {
                    mBinding.tvGiftId.setText(String.valueOf(getUserProfile().getGiftsCount()));
                }
            });
            ((UserGiftsRecyclerViewAdapter) mBinding.rvGifts.getAdapter()).removeItemByIndex(index);
        }

        //pass the changed gift list to the gifts viewer
        Events.create(R.id.event_update_gifts_viewer).data(getUserProfile().getUserGifts()).post();
    }

    @Events.Receiver(keys = {"GalleryPhotosRecyclerViewAdapter.EVENT_ON_PHOTO_CLICKED"})
    private void onReceiverOnPhotoClicked(Event event) {
        // Both guards must pass: no viewer or picker already opened, and no progress running.
        if (!mGalleryPhotoClicked && mControlsEnabled) {
            mGalleryPhotoClicked = true;
            // The event data is the clicked photo's id as a long.
            final long id = event.getData();
            startGalleryViewerActivity(id);
        }
    }

    @Events.Receiver(keys = {"GalleryPhotosRecyclerViewAdapter.EVENT_ON_ADD_PHOTO_CLICKED"})
    private void onReceiverOnAddPhotoClicked(Event event) {
        if (!mGalleryPhotoClicked && mControlsEnabled) {
            mGalleryPhotoClicked = true;
            // The limit comes from stored parameters. For example, with a limit of 6 and 6 photos,
            // the dialog is shown with 6 and the guard is cleared; with 5 photos the picker opens
            // and the guard stays set until onSuccess or onFailed.
            final int countPhotos = UserPreferences.getParameters().getMaxPhotosIntoGallery();
            if (countPhotos <= getUserProfile().getGalleryPhotos().size()) {
                mGalleryPhotoClicked = false;
                showDialog(SimpleMessageDialogFragment.getInstance(getString(R.string.error_can_not_load_photos_to_gallery, countPhotos)), FRAGMENT_TAG);
            } else {
                showFragment(new PhoneResourcesFragment(), FRAGMENT_TAG);
            }
        }
    }

    @Events.Receiver(R.id.event_update_profile_from_push)
    private void onReceiverUpdateProfileFromPush(final Event event) {
        // Refetches on a push relayed by the broadcast receiver.
        updateProfileFromServer();
    }

    @Events.Receiver(keys = {"UserGiftsRecyclerViewAdapter.EVENT_ON_GIFT_CLICKED_IN_OWN_PROFILE"})
    private void onReceiverOnGiftClicked(Event event) {
        showGiftViewer(event.<UserGift>getData());
    }

    private void showGiftViewer(UserGift userGift) {
        // The viewer gets the full gift list and starts at the chosen gift.
        showDialog(GiftsViewerDialogFragment.newInstance(getUserProfile().getUserGifts(), userGift, true), FRAGMENT_TAG);
    }

    @Override
    public void additionalActionWhenProgressUpdated(final boolean isInProgress) {
        mControlsEnabled = !isInProgress;
    }

    private void startGalleryViewerActivity(final long id) {
        // Passes every gallery photo plus the clicked id, and marks this user as the owner.
        startActivityForResult(new Intent(this, GalleryViewerActivity.class)
                                        .putExtra("GalleryViewerActivity.EXTRA_PHOTOS_DATA", getUserProfile().getGalleryPhotos())
                                        .putExtra("GalleryViewerActivity.EXTRA_OWNER", true)
                                        .putExtra("GalleryViewerActivity.EXTRA_PHOTO_ID", id),
                REQUEST_CODE_GALLERY_VIEWER);
    }

    @Override
    public void onSuccess(String imagePath) {
        // Clears the guard before uploading; a successful upload callback refetches the profile.
        mGalleryPhotoClicked = false;
        uploadGalleryPhotoOnServer(imagePath);
    }

    @Override
    public void onFailed(String message) {
        mGalleryPhotoClicked = false;
        // Null or empty failure messages produce no toast.
        if (message != null && !TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
}
