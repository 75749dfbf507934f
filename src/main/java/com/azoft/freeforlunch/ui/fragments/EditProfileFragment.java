/*
 * Full-screen profile editor with a large photo, a description and an Apply button in place of the
 * check menu item, which is turned off here. Every edit hook compares the new value with the
 * stored profile and adds or removes a Control in mChangedControls. Apply is visible only while
 * that list is non-empty, and back or home asks for confirmation then. Apply opens a confirmation
 * dialog; approveSave validates and posts an update event. Its callback toggles the inline loading
 * overlay and, on success, merges the result and finishes the activity with RESULT_OK. The stored
 * city is resolved asynchronously through an event.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.SimpleTextWatcher;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UploadResult;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.events.UpdateProfileEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.BackButtonsListener;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.dialogs.ApproveExitFromEditDialogFragment;
import com.azoft.freeforlunch.ui.dialogs.ApproveSaveEditDialogFragment;
import com.azoft.freeforlunch.ui.views.CustomEditText;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.squareup.picasso.RequestCreator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class EditProfileFragment extends EditProfileBaseFragment implements BackButtonsListener, ApproveExitFromEditDialogFragment.OnApproveExitListener, ApproveSaveEditDialogFragment.OnApproveSaveListener {

    private static final String TAG = EditProfileFragment.class.getSimpleName();
    @InjectView(R.id.ll_id)
    protected LinearLayout mLinearLayout;
    @InjectView(R.id.v_cover)
    protected View mLoadingCover;
    @InjectView(R.id.loading)
    protected ProgressBar mLoadingView;
    @InjectView(R.id.sv_id)
    protected ScrollView mScrollView;
    @InjectView(R.id.iv_photo_id)
    private ImageView mPhotoView;
    @InjectView(R.id.tv_change_id)
    protected TextView mChangeView;
    /**
     * Each Control appears at most once because updateChangedState checks contains before adding;
     * the list is saved so pending-change tracking survives recreation.
     */
    @InjectSavedState
    private ArrayList<Control> mChangedControls = new ArrayList<>();
    @InjectView(R.id.et_description_id)
    protected CustomEditText mDescriptionView;
    @InjectView(R.id.b_apply)
    protected Button mApplyView;
    // Scrolls the form to its bottom when message 0 arrives (after the description changes)
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (0 == msg.what) {
                mScrollView.scrollTo(0, mLinearLayout.getBottom());
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Undoes the base constructor's menu setup, so the check item is not shown and saving goes
     * through the Apply button instead.
     */
    public EditProfileFragment() {
        super();
        setHasOptionsMenu(false);
        setMenuVisibility(false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_edit_profile;
    }

    /**
     * Sets the default drawable before the base loads the circle avatar, and also loads the large
     * photo into mPhotoView from the same source rule (server URL or local large file). PHOTO
     * counts as changed only while a locally picked photo exists.
     */
    @Override
    protected void initAvatar() {
        mAvatarImageView.setImageResource(R.drawable.ic_ava_circle_default);
        super.initAvatar();
        if (null == mPhotoInfo) {
            ServerConnector.getPicasso().load(mUserProfile.getPhotoFileUrl() + GeneralUtils.getWidthParamForImage(getActivity())).fit().centerCrop().into(mPhotoView);
        } else {
            final Uri file = Uri.fromFile(new File(mPhotoInfo.getPathLargePhoto()));
            ServerConnector.getPicasso().load(file).fit().centerCrop().into(mPhotoView);
        }
        updateChangedState(Control.PHOTO, mPhotoInfo != null);
    }

    @Override
    protected void initUserProfile() {
        mNameEditText.setText(mUserProfile.getName());
        // The city cannot be read directly from the profile; the lookup result arrives later in
        // onCallbackGetCountryCode.
        Events.create(R.id.event_get_city_from_user_profile).data(mUserProfile).postTo(this);
        mDescriptionView.setText(mUserProfile.getDescription());
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.event_get_city_from_user_profile)
    private void onCallbackGetCountryCode(final EventCallback eventInfo) {
        if (eventInfo.isError()) {
            ServerErrorHandler.handleServerException(eventInfo.getError(), getActivity());
        } else if (eventInfo.isResult() && null == mCityInfo) {
            setCityInfo((City) eventInfo.getResult());
        }
    }

    @Override
    protected void requestCreator(final RequestCreator picasso) {
        picasso.fit().transform(ImageUtils.getCircleAvaTransform(getActivity())).placeholder(R.drawable.ic_ava_circle_default).into(mAvatarImageView);
    }


    /**
     * Checks run in order (name, city, photo or existing avatar, gender, birthday), and the first
     * failure shows its toast without sending anything. The name check trims, but the name sent is
     * the text as typed.
     */
    @Override
    protected void uploadDataToServer() {
        if (TextUtils.isEmpty(mNameEditText.getText().toString().trim())) {
            showToast(R.string.message_name_not_empty);
        } else if (null == mCityInfo) {
            showToast(R.string.text_you_should_choose_city);
        } else if (null == mPhotoInfo && null == mUserProfile.getAvatarFileUrl()) {
            showToast(R.string.text_you_should_choose_photo);
        } else if (null == mGender) {
            showToast(R.string.text_you_should_choose_gender);
        } else if (null == mBirthDay) {
            showToast(R.string.text_you_should_choose_age);
        } else {
            final UpdateProfileEvent updateProfileEvent = new UpdateProfileEvent(getUserToken(), mNameEditText.getText().toString(), mDescriptionView.getText().toString(), mPhotoInfo, mCityInfo.getId());
            updateProfileEvent.setBirthDay(mBirthDay);
            updateProfileEvent.setGender(mGender.type);
            Events.create(R.id.event_update_profile).single().data(updateProfileEvent).postTo(this);
        }
    }

    /**
     * Same state handling as the base, but shows an inline progress bar and cover view instead of
     * the base's progress dialog.
     */
    @Override
    protected void processLoading(final boolean isLoading) {
        mLoading = isLoading;

        enableUI(!isLoading);

        mCityView.setEnabled(!isLoading);
        mNameEditText.setEnabled(!isLoading);
        mAvatarImageView.setEnabled(!isLoading);

        if (isLoading) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingCover.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mLoadingCover.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewChild(final View view) {
        mChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showFragment(new PhoneResourcesFragment(), FRAGMENT_TAG);
            }
        });

        mApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showDialog(new ApproveSaveEditDialogFragment(), TAG);
            }
        });

        mNameEditText.addTextChangedListener(new SimpleTextWatcher() {

            // Guards against re-entry in case the change check causes another text change while it
            // runs.
            boolean mProcessing;

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!mProcessing) {
                    mProcessing = true;
                    checkNameState(editable.toString());
                    mProcessing = false;
                }
            }
        });

        mDescriptionView.addTextChangedListener(new SimpleTextWatcher() {

            boolean mProcessing;

            @Override
            public void afterTextChanged(final Editable editable) {
                if (!mProcessing) {
                    mProcessing = true;
                    checkDescriptionState(editable.toString());
                    mProcessing = false;
                }
            }
        });
    }

    @Override
    protected void enableUI(final boolean isEnable) {
        mAgeView.setEnabled(isEnable);
        mCityView.setEnabled(isEnable);
        mGenderView.setEnabled(isEnable);
        mDescriptionView.setEnabled(isEnable);
        mChangeView.setEnabled(isEnable);
    }

    @Override
    public void onSelectedGender(final int genderIndex) {
        super.onSelectedGender(genderIndex);
        // Picking the stored gender again removes GENDER from the changed list.
        updateChangedState(Control.GENDER, mGender != mUserProfile.getGender());
    }


    @Override
    protected void setCityInfo(final City cityInfo) {
        super.setCityInfo(cityInfo);
        // Compares the chosen city id with the profile's city value, so the Apply state follows
        // the current pick and not the history of picks.
        updateChangedState(Control.CITY, mCityInfo.getId().longValue() != mUserProfile.getCity());
    }

    @Override
    public void onDateSet(final DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        mBirthDay = calendar.getTimeInMillis();
        mAgeView.setText(THREAD_LOCAL.get().format(mBirthDay));

        final Long oldBirthDate = mUserProfile.getBirthDate();
        // With no stored birthday, any pick counts as a change.
        if (null == oldBirthDate) {
            updateChangedState(Control.BIRTHDAY, true);
            return;
        }
        final Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTimeInMillis(oldBirthDate);

        updateChangedState(Control.BIRTHDAY, !equalsCalendars(oldCalendar, calendar));
    }

    /**
     * Compares only day, month and year, so the differing time of day left by Calendar.set never
     * marks BIRTHDAY as changed.
     */
    private boolean equalsCalendars(final Calendar oldCalendar, final Calendar calendar) {
        return oldCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && oldCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && oldCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    /**
     * With no stored name, any non-empty text is a change; otherwise the exact string is compared,
     * so "Ann " differs from "Ann".
     */
    private void checkNameState(final String text) {
        if (null == mUserProfile.getName()) {
            updateChangedState(Control.NAME, !text.isEmpty());
        } else {
            updateChangedState(Control.NAME, !mUserProfile.getName().equals(text));
        }
    }

    private void checkDescriptionState(final String text) {
        if (null == mUserProfile.getDescription()) {
            updateChangedState(Control.DESCRIPTION, !text.isEmpty());
        } else {
            updateChangedState(Control.DESCRIPTION, !mUserProfile.getDescription().equals(text));
        }
        // While the description differs, a scroll to the bottom of the form is scheduled 100 ms
        // later; onPause drops pending scrolls.
        if (mChangedControls.contains(Control.DESCRIPTION)) {
            mHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * isPut adds the control once, false removes it, and either way Apply's visibility is
     * refreshed.
     */
    private void updateChangedState(final Control control, final boolean isPut) {
        if (isPut) {
            if (!mChangedControls.contains(control)) {
                mChangedControls.add(control);
            }
        } else {
            mChangedControls.remove(control);
        }
        checkApplyState();
    }

    private void checkApplyState() {
        mApplyView.setVisibility(mChangedControls.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private boolean haveSomeChanges() {
        return !mChangedControls.isEmpty();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.event_update_profile)
    private void onCallbackProfileRegistration(final EventCallback eventInfo) {
        if (eventInfo.isError()) {
            ServerErrorHandler.handleServerException(eventInfo.getError(), getActivity());
        } else if (eventInfo.isResult()) {
            updateUserProfile((UploadResult) eventInfo.getResult());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        if (eventInfo.isStarted()) {
            processLoading(true);
        } else if (eventInfo.isFinished()) {
            processLoading(false);
        }
    }

    @Override
    protected void updateUserProfile(final UploadResult result) {
        mUserProfile.setDescription(result.getDescription());
        super.updateUserProfile(result);
    }

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    /**
     * With unsaved changes, a confirm dialog decides through approveExit; otherwise the activity
     * closes at once.
     */
    private void checkExit() {
        if (haveSomeChanges()) {
            showDialog(new ApproveExitFromEditDialogFragment(), TAG);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Removes pending scroll messages so none runs against the views after the fragment pauses.
     */
    @Override
    public void onPause() {
        mHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an upload is running.
        if (!mLoading) {
            checkExit();
        }
    }

    @Override
    public boolean onHomePressed() {
        // Home is always reported as handled, even when loading blocks the exit.
        if (!mLoading) {
            checkExit();
        }
        return true;
    }

    @Override
    public void approveExit() {
        getActivity().finish();
    }

    @Override
    public void approveSave() {
        uploadDataToServer();
    }

    /**
     * One entry per field whose difference from the stored profile is tracked.
     */
    private enum Control {PHOTO, NAME, CITY, GENDER, BIRTHDAY, DESCRIPTION}
}
