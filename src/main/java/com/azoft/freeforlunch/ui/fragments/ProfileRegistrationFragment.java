/*
 * Registration form built on the shared profile-editing base. uploadDataToServer checks the fields
 * in a fixed order, shows a toast for the first missing one, and otherwise posts an
 * UpdateProfileEvent as a task. onCallbackProfileRegistration receives that task's progress and
 * outcome. An error goes to ServerErrorHandler. A result updates the profile, marks it verified
 * and opens the help screen or the main screen as a fresh task, while the task's start and finish
 * toggle the loading state.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UploadResult;
import com.azoft.freeforlunch.events.UpdateProfileEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.HelpActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.utils.UserPreferences;

/**
 * The first profile of a new user: name, photo, city, gender and birthday are all required. Once
 * the server has it, the profile counts as verified and the user goes on to the help screens, or
 * to the main screen when they have seen them.
 */
public class ProfileRegistrationFragment extends EditProfileBaseFragment {

    public static ProfileRegistrationFragment newInstance() {
        return new ProfileRegistrationFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_profile_registration;
    }

    @Override
    protected void initViewChild(final View view) {
    }

    @Override
    protected void initUserProfile() {
        // Prefills the name field from the loaded profile.
        mNameEditText.setText(mUserProfile.getName());
    }

    @Override
    protected void uploadDataToServer() {
        // Checks stop at the first failure, in the order name, city, photo, gender, birthday; a
        // name made only of spaces counts as empty.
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
            // The name is sent as typed, without trimming, and the city is sent by its id.
            final UpdateProfileEvent event = new UpdateProfileEvent(getUserToken(), mNameEditText.getText().toString(),
                    null, mPhotoInfo, mCityInfo.getId());
            event.setBirthDay(mBirthDay);
            // Only the gender's type field goes into the event.
            event.setGender(mGender.type);
            Events.create(R.id.event_run_task_profile_registration).single().data(event).postTo(this);
        }
    }

    @Override
    protected void enableUI(final boolean isEnable) {
        // Only the age and gender views are switched on or off here while loading.
        mAgeView.setEnabled(isEnable);
        mGenderView.setEnabled(isEnable);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Events.Callback(R.id.event_run_task_profile_registration)
    private void onCallbackProfileRegistration(final EventCallback eventInfo) {
        if (eventInfo.isError()) {
            ServerErrorHandler.handleServerException(eventInfo.getError(), getActivity());
        } else if (eventInfo.isResult()) {
            updateUserProfile((UploadResult) eventInfo.getResult());
            UserPreferences.setUserProfileVerify(true);
            // Whether the help screens were shown is stored per user id, so a user who already saw
            // them goes straight to MainActivity.
            final boolean helpShown = UserPreferences.isShowedHelpToUser(mUserProfile.getId());
            // CLEAR_TASK together with NEW_TASK drops the registration screens from the back
            // stack, and finish closes this activity as well.
            startActivity(new Intent(getActivity(), helpShown ? MainActivity.class : HelpActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            getActivity().finish();
        }
        // The task's start and finish show and hide the loading state, separately from the error
        // and result handling above.
        if (eventInfo.isStarted()) {
            processLoading(true);
        } else if (eventInfo.isFinished()) {
            processLoading(false);
        }
    }
}
