/*
 * Lets the user edit their profile: it loads the stored profile and fills the avatar, city,
 * birthday and gender fields, and each field opens its own picker, dialog or activity for result.
 * Subclasses supply the extra view setup, the profile text filling, the enabling of their own
 * widgets and the upload. The base starts that upload from the check menu item unless loading is
 * in progress. Pending picks (photo, city, gender, birthday) live in saved-state fields, which
 * outlast recreation and win over profile values because initialization only falls back to the
 * profile when they are null. After an upload, updateUserProfile merges the server result into the
 * profile and persists it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.PhotoInfo;
import com.azoft.freeforlunch.data.UploadResult;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.activities.ChooseCityActivity;
import com.azoft.freeforlunch.ui.activities.EditPhotoActivity;
import com.azoft.freeforlunch.ui.dialogs.ChooseGenderDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.squareup.picasso.RequestCreator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class EditProfileBaseFragment extends BaseAuthFragment implements ChooseGenderDialogFragment.OnChooseGenderListener, DatePickerDialog.OnDateSetListener, PhoneResourcesFragment.OnPhoneResourceSelected {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created lazily on
     * the first get(); with the default locale and the template below, a date renders like "05
     * March 1990", with the month name localized.
     */
    protected static final ThreadLocal<SimpleDateFormat> THREAD_LOCAL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(BIRTHDAY_TEMPLATE, Locale.getDefault());
        }
    };
    protected static final String FRAGMENT_TAG = "EditProfileBaseFragment.FRAGMENT_TAG";
    private static final String BIRTHDAY_TEMPLATE = "dd MMMM yyyy";
    private static final String PROGRESS_REGISTER = "PROGRESS_REGISTER";
    /**
     * Request codes let onActivityResult tell the photo-editor result apart from the city-chooser
     * result.
     */
    private static final int EDIT_IMAGE_INTENT_RESULT = 1143;
    private static final int REQUEST_CODE_GET_CITY = 1166;
    /**
     * Bounds for the birthday picker: years from (current year - 100) to (current year - 7), and
     * the default date is 7 years before today.
     */
    private static final int BEGIN_YEARS = 7;
    private static final int END_YEARS = 100;
    @InjectView(R.id.iv_avatar_id)
    protected ImageView mAvatarImageView;
    @InjectView(R.id.et_city_id)
    protected EditText mCityView;
    @InjectView(R.id.et_name_id)
    protected EditText mNameEditText;
    @InjectView(R.id.et_age_id)
    protected EditText mAgeView;
    @InjectView(R.id.et_gender_id)
    protected EditText mGenderView;
    /**
     * Saved so that initViews can reapply the disabled/progress state after recreation through
     * processLoading.
     */
    @InjectSavedState
    protected boolean mLoading;
    @InjectSavedState
    protected UserProfile mUserProfile;
    @InjectSavedState
    protected PhotoInfo mPhotoInfo;
    @InjectSavedState
    protected City mCityInfo;
    @InjectSavedState
    protected UserProfile.Gender mGender;
    @InjectSavedState
    protected Long mBirthDay;

    /**
     * Turns the options menu on so the check item from onCreateOptionsMenu is shown.
     */
    protected EditProfileBaseFragment() {
        super();
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The profile is reloaded each time the view is created and must be set before initViews,
        // because initAvatar and initGenderAndAgeView read it.
        mUserProfile = getUserProfile();

        initViews(view);

        initUserProfile();

        mCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class), REQUEST_CODE_GET_CITY);
            }
        });
    }

    /**
     * processLoading runs first so a restored loading state disables the fields before any
     * listeners are attached.
     */
    private void initViews(final View view) {
        processLoading(mLoading);

        initViewChild(view);

        initAvatar();

        initGenderAndAgeView();

        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showFragment(new PhoneResourcesFragment(), FRAGMENT_TAG);
            }
        });
    }

    /**
     * Without a locally picked photo, the server avatar URL is loaded with a width parameter
     * appended; once EditPhotoActivity has returned a PhotoInfo, the local small-photo file is
     * shown instead.
     */
    protected void initAvatar() {
        final RequestCreator picasso;
        if (null == mPhotoInfo) {
            picasso = ServerConnector.getPicasso().load(mUserProfile.getAvatarFileUrl() + GeneralUtils.getDefaultAvatarWidthParamForImage(getActivity()));
        } else {
            picasso = ServerConnector.getPicasso().load(Uri.fromFile(new File(mPhotoInfo.getPathSmallPhoto())));
        }
        requestCreator(picasso);
    }

    /**
     * Hook so subclasses can change how the avatar request is finished, for example its
     * placeholder.
     */
    protected void requestCreator(final RequestCreator picasso) {
        picasso.fit().transform(ImageUtils.getCircleAvaTransform(getActivity())).placeholder(R.drawable.circle).into(mAvatarImageView);
    }

    protected void initGenderAndAgeView() {
        // Only fills from the profile when nothing was picked or restored, so a pending edit is
        // not overwritten on recreation.
        if (null == mBirthDay) {
            mBirthDay = mUserProfile.getBirthDate();
        }

        if (null != mBirthDay) {
            mAgeView.setText(THREAD_LOCAL.get().format(mBirthDay));
        }

        if (null == mGender) {
            mGender = mUserProfile.getGender();
        }

        if (null != mGender) {
            mGenderView.setText(mGender.textId);
        }

        mGenderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Preselects the current gender's index, or 0 when no gender is set.
                showDialog(ChooseGenderDialogFragment.newInstance(mGender == null ? 0 : mGender.index));
            }
        });

        mAgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Calendar calendar = Calendar.getInstance();
                // A missing or non-positive birthday is treated as unset, and the picker opens 7
                // years back from today.
                if (null == mBirthDay || 0 >= mBirthDay) {
                    calendar.add(Calendar.YEAR, -BEGIN_YEARS);
                } else {
                    calendar.setTimeInMillis(mBirthDay);
                }
                final DatePickerDialog dialog = DatePickerDialog.newInstance(EditProfileBaseFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Limits selectable years, for example to 100 through 7 years before the current
                // year.
                dialog.setYearRange(Calendar.getInstance().get(Calendar.YEAR) - END_YEARS, Calendar.getInstance().get(Calendar.YEAR) - BEGIN_YEARS);
                showDialog(dialog);
            }
        });
    }

    protected abstract void initViewChild(final View view);

    protected abstract void initUserProfile();

    protected abstract void uploadDataToServer();

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_check, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The keyboard is hidden for every menu item, not only the check item.
        GeneralUtils.hideSoftKeyboard(getActivity());
        final boolean wasHandled;
        // The check item is ignored while loading, so a second upload cannot start; it then falls
        // through to super instead of being consumed.
        if (R.id.menu_check_id == item.getItemId() && !mLoading) {
            uploadDataToServer();
            wasHandled = true;
        } else {
            wasHandled = super.onOptionsItemSelected(item);
        }
        return wasHandled;
    }

    protected abstract void enableUI(final boolean isEnable);

    /**
     * mLoading is set first because the menu and back handlers read it to block actions during an
     * upload.
     */
    protected void processLoading(final boolean isLoading) {
        mLoading = isLoading;

        enableUI(!isLoading);

        mCityView.setEnabled(!isLoading);
        mNameEditText.setEnabled(!isLoading);
        mAvatarImageView.setEnabled(!isLoading);

        if (isLoading) {
            showProgress(PROGRESS_REGISTER);
        } else {
            hideProgress(PROGRESS_REGISTER);
        }
    }

    /**
     * A null result changes nothing. Photo and avatar ids and URLs are replaced only when the
     * result carries them, so the old ones are kept otherwise. Gender comes from the local pick,
     * not from the result. The merged profile is then persisted.
     */
    protected void updateUserProfile(final UploadResult result) {
        if (null != result) {
            if (null != result.getPhotoInfo()) {
                mUserProfile.setPhotoFileId(result.getPhotoInfo().getId());
                mUserProfile.setPhotoFileUrl(result.getPhotoInfo().getUrl());
            }
            if (null != result.getAvatarInfo()) {
                mUserProfile.setAvatarFileId(result.getAvatarInfo().getId());
                mUserProfile.setAvatarFileUrl(result.getAvatarInfo().getUrl());
            }
            mUserProfile.setName(result.getName());
            mUserProfile.setCity(result.getCity());
            mUserProfile.setGender(mGender);
            mUserProfile.setBirthDate(result.getBirthDate());
            UserPreferences.saveUserProfile(mUserProfile);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied; a cancelled chooser or editor leaves the current
        // state unchanged. The extra keys must match the ones the launched activities put.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_GET_CITY == requestCode && null != data) {
                final City cityInfo = (City) data.getSerializableExtra("ChooseCityActivity.EXTRA_GET_CITY_KEY");
                setCityInfo(cityInfo);
            } else if (EDIT_IMAGE_INTENT_RESULT == requestCode && null != data) {
                mPhotoInfo = (PhotoInfo) data.getSerializableExtra("com.azoft.freeforlunch.ui.activities.EditPhotoActivity.EXTRA_GET_IMAGE_INFO_KEY");
                initAvatar();
            }
        }
    }


    @Override
    public void onSuccess(final String path) {
        // Called when PhoneResourcesFragment yields an image path; the path goes to
        // EditPhotoActivity, whose result comes back under EDIT_IMAGE_INTENT_RESULT.
        startActivityForResult(new Intent(getActivity(), EditPhotoActivity.class).putExtra("com.azoft.freeforlunch.ui.activities.EditPhotoActivity.EXTRA_PATH_IMAGE_KEY", path), EDIT_IMAGE_INTENT_RESULT);
    }

    @Override
    public void onFailed(final String error) {
        // Null or empty errors are dropped without a toast.
        if (null != error && !TextUtils.isEmpty(error)) {
            showToast(error);
        }
    }


    /**
     * Shows the city name and stores the choice, which the upload later uses by id.
     */
    protected void setCityInfo(final City cityInfo) {
        mCityView.setText(CityInfoUtils.getName(cityInfo));
        mCityInfo = cityInfo;
    }

    @Override
    public void onSelectedGender(final int genderIndex) {
        // Index 1 maps to MALE; any other index maps to FEMALE.
        mGender = genderIndex == 1 ? UserProfile.Gender.MALE : UserProfile.Gender.FEMALE;
        mGenderView.setText(mGender.textId);
    }

    @Override
    public void onDateSet(final DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.set only replaces year, month (zero-based) and day, so the stored millis keep
        // the current time of day; only the date part is displayed.
        calendar.set(year, monthOfYear, dayOfMonth);
        mBirthDay = calendar.getTimeInMillis();
        mAgeView.setText(THREAD_LOCAL.get().format(mBirthDay));
    }
}
