/*
 * Shows the signed-in user's own profile: the name, description, rating and gift count, the
 * avatar, an age and city line, and a horizontal photo gallery. The profile arrives through
 * newInstance or saved state and is drawn by initUserProfile. It is replaced, and drawn again by
 * the same method, when the get-profile callback, the edit screen result or a prefs-update event
 * delivers a newer one. Taps on gallery photos and on the add-photo tile arrive as string-keyed
 * events. mGalleryPhotoClicked lets only one of those actions run at a time, and progress events
 * switch mControlsEnabled, which gates the avatar and gallery taps.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.events.Event;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.events.UploadGalleryPhotoEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.BaseAuthActivity;
import com.azoft.freeforlunch.ui.activities.EditProfileActivity;
import com.azoft.freeforlunch.ui.activities.GalleryViewerActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity;
import com.azoft.freeforlunch.ui.activities.VipPreviewActivity;
import com.azoft.freeforlunch.ui.adapters.GalleryRecyclerViewAdapter;
import com.azoft.freeforlunch.ui.decoration.GalleryDecorator;
import com.azoft.freeforlunch.ui.dialogs.SimpleMessageDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.squareup.picasso.PicassoTools;

import java.util.Calendar;

/**
 * Listens for the main menu's pre-attach hook so it can refetch, and receives the photo picker's
 * success or failure.
 */
public class UserProfileFragment extends BaseAuthFragment implements MainActivity.MainMenuFromBackgroundListener,
        PhoneResourcesFragment.OnPhoneResourceSelected {

    /**
     * Request codes that onActivityResult uses to tell the edit screen's result apart from the
     * gallery viewer's result.
     */
    private static final int EDIT_REQUEST_CODE = 1112;
    private static final int REQUEST_CODE_GALLERY_VIEWER = 1628;

    @InjectView(R.id.c_content)
    protected View mCocntentView;
    @InjectView(R.id.iv_avatar_id)
    protected ImageView mAvatarImageView;
    @InjectView(R.id.tv_name_id)
    protected TextView mNameView;
    @InjectView(R.id.tv_description_id)
    protected TextView mDescriptionView;
    @InjectView(R.id.tv_info_id)
    protected TextView mInfoView;
    @InjectView(R.id.tv_count_id)
    protected TextView mCountView;
    @InjectView(R.id.tv_gift_id)
    protected TextView mGiftId;
    @InjectView(R.id.rv_gallery)
    protected RecyclerView mGalleryRecyclerView;

    @InjectView(R.id.v_blur)
    protected View mBlurView;
    /**
     * Can be null when newInstance() finds no stored profile; initUserProfile then leaves the
     * views untouched until a server fetch or event supplies one.
     */
    @InjectSavedState
    protected UserProfile mUserProfile;
    /**
     * Starts true so the first view creation fetches from the server. A successful fetch clears
     * it, and saved state keeps it cleared so a recreated view does not fetch again.
     */
    @InjectSavedState
    protected boolean mShouldUpdate = true;
    /**
     * Set after a successful edit so the next draw empties the Picasso cache once and the avatar
     * is loaded again rather than taken from the cache.
     */
    @InjectSavedState
    protected boolean mShouldUpdateAva;
    @InjectView(R.id.b_vip)
    private Button mVipView;
    @InjectView(R.id.tv_add_photo)
    private TextView mAddPhotoTextView;
    /**
     * False while progress is shown; while false, avatar and gallery taps are ignored.
     */
    @InjectSavedState
    private boolean mControlsEnabled = true;

    /**
     * Lock against opening a second viewer or picker. The gallery viewer result, the picker
     * callbacks or the photo-limit dialog path release it.
     */
    @InjectSavedState
    private boolean mGalleryPhotoClicked;

    /**
     * Turning on the options menu in the constructor is what makes the edit item in
     * onCreateOptionsMenu appear.
     */
    public UserProfileFragment() {
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_user_profile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initUserProfile, which casts and uses the adapter that initViews
        // installs.
        initViews();

        initUserProfile(mUserProfile);

        if (mShouldUpdate) {
            updateProfileFromServer();
        }
    }

    /**
     * Reads mUserProfile rather than a parameter, so it relies on every caller passing
     * mUserProfile into initUserProfile, and on that profile being non-null.
     */
    private void changeMainContainerAndToolbar() {
        if (mUserProfile.isVip()) {
            mBlurView.setVisibility(View.GONE);
            mCocntentView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mBlurView.setVisibility(View.VISIBLE);
            mCocntentView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.free4lunchColorPrimary));
        }
    }

    private void updateProfileFromServer() {
        // The user token is the request payload; the reply is handled in onCallbackGetProfile.
        Events.create(R.id.event_get_profile).data(getUserToken()).postTo(this);
    }

    private void initViews() {
        mGalleryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mGalleryRecyclerView.addItemDecoration(new GalleryDecorator(getActivity()));
        mGalleryRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), true));
        mVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VipPreviewActivity.class));
            }
        });
        // The VIP button is hidden only according to the profile known at view creation; later
        // redraws do not change its visibility.
        if ((mUserProfile != null) && mUserProfile.isVip()) {
            mVipView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every profile-driven view from the given profile and starts the asynchronous city
     * lookup; a null profile changes nothing.
     */
    protected void initUserProfile(UserProfile userProfile) {
        if (userProfile != null) {

            changeMainContainerAndToolbar();
            // The age and city line is filled in later by onCallbackGetCountryCode, not here.
            Events.create(R.id.event_get_city_from_user_profile).data(mUserProfile).postTo(this);

            mNameView.setText(userProfile.getName());
            mDescriptionView.setText(userProfile.getDescription());
            mCountView.setText(String.valueOf(userProfile.getRating()));
            mGiftId.setText(String.valueOf(userProfile.getGiftsCount()));

            // Clearing the cache only once keeps later redraws able to use cached images.
            if (mShouldUpdateAva) {
                PicassoTools.clearAllCache(ServerConnector.getPicasso());
                mShouldUpdateAva = false;
            }
            if (TextUtils.isEmpty(mUserProfile.getAvatarFileUrl())) {
                mAvatarImageView.setImageResource(R.drawable.ic_ava_circle_default);
            } else {
                mAvatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mControlsEnabled) {
                            // The preview is given the photo file URL, not the avatar URL that is
                            // loaded into the image view.
                            final Intent intent = new Intent(getActivity(), PreviewPhotoActivity.class)
                                    .putExtra("com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY",
                                            mUserProfile.getPhotoFileUrl());
                            startActivity(intent);
                        }
                    }
                });
                // The avatar's pixel size is appended to the URL as a width parameter, so the
                // image is fetched at the size it is shown.
                int iconSize = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_size);
                ServerConnector.getPicasso().load(userProfile.getAvatarFileUrl() + GeneralUtils.getWidthParamForImage(iconSize)).fit()
                        .placeholder(R.drawable.ic_ava_circle_default)
                        .transform(ImageUtils.getActualTransformationForAva(getActivity(), userProfile.isVip())).into(mAvatarImageView);
            }

            // A null or empty gallery shows the add-photo hint; either way the adapter receives
            // the list, which may be null.
            if ((userProfile.getGalleryPhotos() == null) || (userProfile.getGalleryPhotos().isEmpty())) {
                mAddPhotoTextView.setVisibility(View.VISIBLE);
            } else {
                mAddPhotoTextView.setVisibility(View.GONE);
            }
            ((GalleryRecyclerViewAdapter) mGalleryRecyclerView.getAdapter()).setPhotos(userProfile.getGalleryPhotos());
        }
    }

    @Events.Callback(R.id.event_get_city_from_user_profile)
    private void onCallbackGetCountryCode(EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else {
            if (callback.isResult()) {
                // Builds "age, city"; the comma is added only when an age was produced and a city
                // found. With no birth date, only the city name is shown.
                StringBuilder builder = new StringBuilder();
                if (mUserProfile.getBirthDate() != null) {
                    Calendar birthdayCal = Calendar.getInstance();
                    birthdayCal.setTimeInMillis(mUserProfile.getBirthDate());
                    String age = GeneralUtils.getAge(getActivity(), birthdayCal);
                    if (!TextUtils.isEmpty(age)) {
                        builder.append(age);
                    }
                }
                if (builder.length() > 0 && callback.getResult() != null) {
                    builder.append(", ");
                }
                // For example, an age of 25 with no city found gives just "25", and no birth date
                // with a city gives only that city's name.
                City city = (City) callback.getResult();
                if (city != null) {
                    builder.append(CityInfoUtils.getName(city));
                }

                mInfoView.setText(builder);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isCosumed = false;
        // The edit item opens the edit screen for a result; every other item goes to the
        // superclass.
        if (R.id.menu_edit_id == item.getItemId()) {
            startActivityForResult(new Intent(getActivity(), EditProfileActivity.class), EDIT_REQUEST_CODE);
            isCosumed = true;
        } else {
            isCosumed = super.onOptionsItemSelected(item);
        }
        return isCosumed;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit the profile is reread from UserPreferences and the avatar cache
        // is marked for clearing. The hosting activity is also asked to refresh its own copy when
        // it is a BaseAuthActivity.
        if ((Activity.RESULT_OK == resultCode) && (EDIT_REQUEST_CODE == requestCode)) {
            mShouldUpdateAva = true;
            mUserProfile = UserPreferences.getUserProfile();
            initUserProfile(mUserProfile);
            if (getActivity() instanceof BaseAuthActivity) {
                ((BaseAuthActivity) getActivity()).updateUserProfile();
            }
        } else if (REQUEST_CODE_GALLERY_VIEWER == requestCode) {
            // The lock is released whatever the viewer returns; only RESULT_OK triggers a fresh
            // fetch of the profile.
            mGalleryPhotoClicked = false;
            if (Activity.RESULT_OK == resultCode) {
                updateProfileFromServer();
            }
        }
    }

    /**
     * The event carries the token and the local file path; a successful upload refetches the whole
     * profile so the gallery shows the new photo.
     */
    private void uploadGalleryPhotoOnServer(String photoPath) {
        Events.create(R.id.event_upload_gallery_photo).data(new UploadGalleryPhotoEvent(getUserToken(), photoPath)).postTo(this);
    }

    @Events.Callback(R.id.event_upload_gallery_photo)
    private void onCallbackUploadGalleryPhoto(EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else {
            if (callback.isResult()) {
                updateProfileFromServer();
            }
        }
        // Progress is keyed by the callback id, and showing or hiding it runs apart from the error
        // and result branches.
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
        }
    }

    @Override
    public void onPreAttachInMenu() {
        mShouldUpdate = true;
    }

    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(EventCallback callback) {
        // Only results are handled; on error mShouldUpdate stays true, so a later view creation
        // tries again.
        if (callback.isResult()) {
            UserProfile userProfile = (UserProfile) callback.getResult();
            // The fetched profile is saved to preferences before it is drawn, so newInstance() and
            // the edit flow read the latest copy.
            UserPreferences.saveUserProfile(userProfile);
            mUserProfile = userProfile;
            initUserProfile(mUserProfile);
            mShouldUpdate = false;
        }
    }

    @Events.Receiver(R.id.event_update_prefs_profile)
    private void onReceiverUpdateProfilePrefs(Event event) {
        mUserProfile = (UserProfile) event.getData();
        initUserProfile(mUserProfile);
    }

    @Events.Receiver(keys = "GalleryPhotosRecyclerViewAdapter.EVENT_ON_PHOTO_CLICKED")
    private void onReceiverOnPhotoClicked(Event event) {
        if (!mGalleryPhotoClicked && mControlsEnabled) {
            mGalleryPhotoClicked = true;
            // The event data is unboxed from Long, so it must be a non-null photo id.
            long photoId = (Long) event.getData();
            startGalleryViewerActivity(photoId);
        }
    }

    @Events.Receiver(keys = "GalleryPhotosRecyclerViewAdapter.EVENT_ON_ADD_PHOTO_CLICKED")
    private void onReceiverOnAddPhotoClicked(Event event) {
        if (!mGalleryPhotoClicked && mControlsEnabled) {
            mGalleryPhotoClicked = true;
            // With a limit of 10 and 10 photos already present, the dialog shows the limit; with 9
            // photos the picker opens.
            int countPhotos = UserPreferences.getParameters().getMaxPhotosIntoGallery();
            int currentPhotos = mUserProfile.getGalleryPhotos() == null ? 0 : mUserProfile.getGalleryPhotos().size();
            if (countPhotos <= currentPhotos) {
                // no picker is opened, so nothing else would release the click lock
                mGalleryPhotoClicked = false;
                showDialog(SimpleMessageDialogFragment.getInstance(getString(R.string.error_can_not_load_photos_to_gallery, String.valueOf(countPhotos))));
            } else {
                showFragment(new PhoneResourcesFragment());
            }
        }
    }

    @Override
    public void additionalActionWhenProgressUpdated(boolean inProgress) {
        mControlsEnabled = !inProgress;
    }

    private void startGalleryViewerActivity(long photoId) {
        // The whole gallery list is passed with the owner flag set, and the viewer starts on the
        // tapped photo.
        final Intent intent = new Intent(getActivity(), GalleryViewerActivity.class)
                .putExtra("GalleryViewerActivity.EXTRA_PHOTOS_DATA", mUserProfile.getGalleryPhotos())
                .putExtra("GalleryViewerActivity.EXTRA_OWNER", true)
                .putExtra("GalleryViewerActivity.EXTRA_PHOTO_ID", photoId);
        startActivityForResult(intent, REQUEST_CODE_GALLERY_VIEWER);
    }

    public static UserProfileFragment newInstance() {
        // Uses the profile stored in UserPreferences, which may be null.
        return newInstance(UserPreferences.getUserProfile());
    }

    public static UserProfileFragment newInstance(UserProfile userProfile) {
        final UserProfileFragment fragment = new UserProfileFragment();
        // Set directly on the new instance; after recreation the saved-state injection supplies it
        // instead.
        fragment.mUserProfile = userProfile;
        return fragment;
    }

    @Override
    public void onSuccess(String path) {
        // The picker is done, so the lock is released before the upload starts.
        mGalleryPhotoClicked = false;
        uploadGalleryPhotoOnServer(path);
    }

    @Override
    public void onFailed(String errorMessage) {
        mGalleryPhotoClicked = false;
        // Only a non-empty message is shown; in every case the lock has already been released.
        if ((errorMessage != null) && !TextUtils.isEmpty(errorMessage)) {
            showToast(errorMessage);
        }
    }
}
