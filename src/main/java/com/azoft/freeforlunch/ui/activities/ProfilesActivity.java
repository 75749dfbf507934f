/*
 * Shows which social networks are linked to the stored user profile and lets the user link or
 * unlink each one. Three check boxes mirror the profile's link fields through updateProfiles. A
 * click to link starts SocialNetworkActivity for a result, while a click to unlink asks for
 * confirmation in a ColorfulMessageDialog and, on the positive answer, posts an unlink event. Both
 * the activity result and the unlink callback re-read the stored profile to redraw the boxes.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.SocialNetworkType;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.dialogs.ColorfulMessageDialog;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

public class ProfilesActivity extends BaseActivity implements ColorfulMessageDialog.OnColorfulDialogClickListener {
    @InjectView(R.id.cb_profile_fb)
    private CheckBox mFBCheckBox;
    @InjectView(R.id.cb_profile_vk)
    private CheckBox mVKCheckBox;
    @InjectView(R.id.cb_profile_tw)
    private CheckBox mTWCheckBox;

    /**
     * Plain view tag of the box awaiting delete confirmation; kept in saved state so an answer
     * given after recreation still knows which profile to unlink, and cleared on either answer.
     */
    @InjectSavedState
    private String mLastSelectedCheckBoxTag;

    private static final int AUTH_CODE = 3438;
    private static final String CONFIRM_DELETE_PROFILE_DIALOG =//
            "com.azoft.freeforlunch.ui.activities.ProfilesActivity.CONFIRM_DELETE_PROFILE_DIALOG";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateProfiles();
        // The keyed R.id.holder tag carries the network type used for linking; it is separate from
        // the plain tag that showProfileDeleteDialog reads as a String for the message and the
        // unlink event.
        mFBCheckBox.setTag(R.id.holder, SocialNetworkType.FACEBOOK);
        mVKCheckBox.setTag(R.id.holder, SocialNetworkType.VKONTAKTE);
        mTWCheckBox.setTag(R.id.holder, SocialNetworkType.TWITTER);
        final View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectProfile((CheckBox) v);
            }
        };
        mFBCheckBox.setOnClickListener(mClickListener);
        mVKCheckBox.setOnClickListener(mClickListener);
        mTWCheckBox.setOnClickListener(mClickListener);
    }

    private void updateProfiles() {
        final UserProfile userProfile = UserPreferences.getUserProfile();
        // With no stored profile, the boxes keep their current states.
        if (null != userProfile) {
            mFBCheckBox.setChecked(userProfile.getFbLink() != null);
            mVKCheckBox.setChecked(userProfile.getVkLink() != null);
            mTWCheckBox.setChecked(userProfile.getTwLink() != null);
        }
    }

    /**
     * A CheckBox toggles itself before onClick runs, so isChecked is the new state. A box that
     * just became checked was unlinked, so it is reset to unchecked and authorization starts. A
     * box that just became unchecked is checked again until the unlink is confirmed and done.
     */
    private void selectProfile(final CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            SocialNetworkType type = (SocialNetworkType) checkBox.getTag(R.id.holder);
            startActivityForResult(SocialNetworkActivity.createIntent(this, type, true), AUTH_CODE);
        } else {
            checkBox.setChecked(true);
            showProfileDeleteDialog(checkBox);
        }
    }

    private void showProfileDeleteDialog(final CheckBox checkBox) {
        final String text = getString(R.string.profile_screen_confirm_delete_profile, (String) checkBox.getTag());
        mLastSelectedCheckBoxTag = (String) checkBox.getTag();
        showDialog(ColorfulMessageDialog.createInstance(text), CONFIRM_DELETE_PROFILE_DIALOG);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_profiles;
    }

    @Override
    public void onPositiveSelected() {
        // Posts the unlink for the saved tag, then clears the tag so the next dialog starts from
        // nothing.
        Events.create(R.id.event_unlink_profile).data(mLastSelectedCheckBoxTag).postTo(this);
        mLastSelectedCheckBoxTag = null;
    }

    @Override
    public void onNegativeSelected() {
        mLastSelectedCheckBoxTag = null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled authorization shows the failure message from the result when one is given,
        // else a generic one; success re-reads the profile so the newly linked box becomes
        // checked.
        if (AUTH_CODE == requestCode) {
            if (resultCode == RESULT_CANCELED) {
                if (null != data && data.getStringExtra(SocialAuthorizationActivity.EXTRA_FAILED_MESSAGE) != null) {
                    showToast(data.getStringExtra(SocialAuthorizationActivity.EXTRA_FAILED_MESSAGE));
                } else {
                    showToast(getString(R.string.authorization_fail));
                }
            } else if (RESULT_OK == resultCode) {
                updateProfiles();
            }
        }
    }

    @Events.Callback(R.id.event_unlink_profile)
    private void onCallbackUnlinkProfile(final EventCallback callback) {
        // Failure only shows a message; the box stays checked because updateProfiles is called
        // only on a result.
        if (callback.isError()) {
            showToast(getString(R.string.profile_screen_delete_profile_fail));
        } else if (callback.isResult()) {
            showToast(getString(R.string.profile_screen_delete_profile_success));
            updateProfiles();
        }
    }
}
