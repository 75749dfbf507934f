/*
 * Runs the settings screen: each row either opens another activity or calls an action on the host
 * activity, and three tab controls set who may see, invite or message the user. When the view is
 * created, the fragment either asks for the current settings by posting an event or redraws the
 * tabs from its saved copy. A tab click posts a set event carrying the user token, the setting
 * type and the chosen value. When that event returns, onClick writes the value into the saved copy
 * and selects the tab. While a get or set request runs, a progress indicator shows and the tabs
 * are disabled.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.VisibilityParams;
import com.azoft.freeforlunch.data.VisibilitySettings;
import com.azoft.freeforlunch.events.SendVisibilitySettingEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.AuthByPhoneActivity;
import com.azoft.freeforlunch.ui.activities.BaseAuthActivity;
import com.azoft.freeforlunch.ui.activities.HelpActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.NotificationActivity;
import com.azoft.freeforlunch.ui.activities.ProfilesActivity;
import com.azoft.freeforlunch.ui.dialogs.ColorfulMessageDialog;
import com.azoft.freeforlunch.ui.views.SettingsTabView;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.RatingHelper;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

/**
 * Implements the dialog listener to receive the answer to the delete-profile prompt, and the tab
 * listener to receive clicks from all three tab controls.
 */
public class SettingsFragment extends BaseAuthFragment
        implements ColorfulMessageDialog.OnColorfulDialogClickListener, SettingsTabView.OnTabsClickListener {

    @InjectView(R.id.tv_notification)
    private TextView mNotificationView;
    @InjectView(R.id.tv_profiles)
    private TextView mProfilesView;
    @InjectView(R.id.tv_restore)
    private TextView mRestorePurchasesView;
    @InjectView(R.id.tv_change_phone)
    private TextView mChangePhoneView;
    @InjectView(R.id.tv_help)
    private TextView mHelpView;
    @InjectView(R.id.tv_rating)
    private TextView mRating;
    @InjectView(R.id.tv_delete_profile)
    private TextView mDeleteProfileView;
    @InjectView(R.id.tv_logout)
    private TextView mLogoutView;

    /**
     * Each control is built in onViewCreated around an included layout, so these fields hold
     * objects only after the view exists.
     */
    private SettingsTabView mVisibilitySettingsView;
    private SettingsTabView mInvitationSettingsView;
    private SettingsTabView mMessageSettingsView;

    /**
     * Holds null until the first settings result arrives. Because it is saved state, a recreated
     * fragment redraws from it without asking the server again, and onClick edits it in place.
     */
    @InjectSavedState
    private VisibilitySettings mVisibilitySettings;

    /**
     * Tells onClick which tab control, and which field of VisibilitySettings, a tab click or a
     * returned set event refers to.
     */
    public enum TypeSettings {
        VISIBILITY,
        PRIVATE_INVITATIONS,
        PRIVATE_MESSAGE_VISIBILITY
    }

    /**
     * Options menu participation is switched on here, so this fragment's onOptionsItemSelected
     * receives menu clicks.
     */
    public SettingsFragment() {
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    //region lifecycle

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                RatingHelper.estimateApplication(getActivity());
            }
        });

        mNotificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(getActivity(), NotificationActivity.class));
            }
        });

        mProfilesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(getActivity(), ProfilesActivity.class));
            }
        });

        mRestorePurchasesView.setOnClickListener(new View.OnClickListener() {
            // Casts the host to MainActivity, so this row works only while the fragment sits in
            // that activity.
            @Override
            public void onClick(final View v) {
                ((MainActivity) getActivity()).startRestore();
            }
        });

        mChangePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the phone authentication screen with a boolean extra set to true under
                // this key.
                startActivity(
                        new Intent(getActivity(), AuthByPhoneActivity.class)
                                .putExtra("com.azoft.freeforlunch.ui.activities.AuthByPhoneActivity.EXTRA_CHANGE_PHONE_ACTION", true)
                );
            }
        });
        mHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(
                        new Intent(getActivity(), HelpActivity.class)
                                .putExtra("HelpActivity.EXTRA_FROM_SETTINGS", true));
            }
        });

        mDeleteProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String title = getActivity().getString(R.string.setting_delete_profile);
                // The dialog is created with only a title, and targets this fragment with request
                // code 0. Its buttons therefore come back to onPositiveSelected and
                // onNegativeSelected.
                final ColorfulMessageDialog dialog = ColorfulMessageDialog.createInstance(title);
                dialog.setTargetFragment(SettingsFragment.this, 0);
                showDialog(dialog);
            }
        });

        mLogoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((BaseAuthActivity) getActivity()).logout();
            }
        });

        // Each control gets the type it stands for, and hands that type back in every tab
        // callback. The texts are a question, then labels for the left, centre and right tabs.
        // These match PUBLIC, FOR_FRIENDS and NONE in the three tab handlers.
        mVisibilitySettingsView = new SettingsTabView(view.findViewById(R.id.c_visibility_settings), TypeSettings.VISIBILITY);
        mVisibilitySettingsView.setTexts(getString(R.string.text_can_show_me_on_map),
                getString(R.string.text_parameter_all),
                getString(R.string.text_parameter_friends),
                getString(R.string.text_parameter_nobody));
        mVisibilitySettingsView.setOnTabsClickListener(this);

        mInvitationSettingsView = new SettingsTabView(view.findViewById(R.id.c_invitations_settings), TypeSettings.PRIVATE_INVITATIONS);
        mInvitationSettingsView.setTexts(getString(R.string.text_can_send_me_invates),
                getString(R.string.text_parameter_all),
                getString(R.string.text_parameter_friends),
                getString(R.string.text_parameter_nobody));
        mInvitationSettingsView.setOnTabsClickListener(this);

        mMessageSettingsView = new SettingsTabView(view.findViewById(R.id.c_message_settings), TypeSettings.PRIVATE_MESSAGE_VISIBILITY);
        mMessageSettingsView.setTexts(getString(R.string.text_can_send_me_messages),
                getString(R.string.text_parameter_all),
                getString(R.string.text_parameter_friends),
                getString(R.string.text_parameter_nobody));
        mMessageSettingsView.setOnTabsClickListener(this);

        // A null value means no settings have been loaded yet, so they are fetched. Otherwise the
        // saved copy is drawn straight away.
        if (mVisibilitySettings == null) {
            getSettingsFromServer();
        } else {
            setVisibilitySettingsTabs(mVisibilitySettings);
        }
    }

    //endregion lifecycle

    //region Rest methods

    private void getSettingsFromServer() {
        // The request carries only the user token. Its states arrive in onCallbackGetVisibility.
        Events.create(R.id.event_get_visibility_settings).data(getUserToken()).single().postTo(this);
    }

    @Events.Callback(R.id.event_get_visibility_settings)
    private void onCallbackGetVisibility(final EventCallback callback) {
        // Progress is keyed by the callback id as a string, so the show here and the hide on
        // finish refer to the same indicator. An error only reports through ServerErrorHandler.
        // Progress is cleared and the tabs re-enabled only in the finished branch.
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            setEnabledButtons(false);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            setEnabledButtons(true);
        } else if (callback.isResult()) {
            // The result is cast to VisibilitySettings and replaces the stored settings entirely.
            setVisibilitySettingsTabs((VisibilitySettings) callback.getResult());
        }
    }

    @Events.Callback(R.id.event_set_visibility_settings)
    private void onCallbackSetVisibility(final EventCallback callback) {
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            setEnabledButtons(false);
        } else if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            setEnabledButtons(true);
        } else if (callback.isResult()) {
            // The set request's result is cast back to SendVisibilitySettingEvent. A null result
            // leaves the screen unchanged.
            final SendVisibilitySettingEvent event = (SendVisibilitySettingEvent) callback.getResult();
            if (event != null) {
                // The change is applied on screen only after this result arrives, so the tab does
                // not move at click time.
                onClick(event.getSettingType(), event.getParams());
            }
        }
    }

    //endregion Rest methods

    //region VisibilitySettings initialize

    private void setVisibilitySettingsTabs(final VisibilitySettings visibilitySettings) {
        // The settings are stored before drawing. A null section hides its control instead of
        // showing a default tab. For example, a null invitation value hides the invitation row,
        // while the other two rows still show.
        mVisibilitySettings = visibilitySettings;
        if (visibilitySettings.getVisibility() == null) {
            mVisibilitySettingsView.setVisibility(false);
        } else {
            mVisibilitySettingsView.setVisibility(true);
            mVisibilitySettingsView.initStateTabs(visibilitySettings.getVisibility());
        }
        if (visibilitySettings.getInvitation() == null) {
            mInvitationSettingsView.setVisibility(false);
        } else {
            mInvitationSettingsView.setVisibility(true);
            mInvitationSettingsView.initStateTabs(visibilitySettings.getInvitation());
        }
        if (visibilitySettings.getMessages() == null) {
            mMessageSettingsView.setVisibility(false);
        } else {
            mMessageSettingsView.setVisibility(true);
            mMessageSettingsView.initStateTabs(visibilitySettings.getMessages());
        }
    }

    private void onClick(final TypeSettings typeSettings, final VisibilityParams params) {
        // With nothing loaded yet, the settings are fetched instead. The returned value is not
        // applied, and the tabs later show whatever the server sends.
        if (mVisibilitySettings == null) {
            getSettingsFromServer();
        }else {
            // Example: PRIVATE_INVITATIONS with FOR_FRIENDS sets the invitation field, then
            // selects the centre tab of the invitation control.
            switch (typeSettings) {
                case VISIBILITY:
                    mVisibilitySettings.setVisibility(params);
                    mVisibilitySettingsView.selectTab(getActivity(), params);
                    break;
                case PRIVATE_INVITATIONS:
                    mVisibilitySettings.setInvitation(params);
                    mInvitationSettingsView.selectTab(getActivity(), params);
                    break;
                case PRIVATE_MESSAGE_VISIBILITY:
                    mVisibilitySettings.setMessages(params);
                    mMessageSettingsView.selectTab(getActivity(), params);
                    break;
            }
        }
    }

    //endregion VisibilitySettings initialize

    //region with GUI

    private void setEnabledButtons(final boolean enabled) {
        // All three controls are switched together, so no tab can be clicked while any get or set
        // request is in progress.
        mVisibilitySettingsView.setEnabled(enabled);
        mInvitationSettingsView.setEnabled(enabled);
        mMessageSettingsView.setEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The keyboard is hidden for any menu item.
        GeneralUtils.hideSoftKeyboard(getActivity());
        // The check item is consumed with no other action. Every other item goes to the
        // superclass.
        return (R.id.menu_check_id == item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositiveSelected() {
        ((MainActivity) getActivity()).deleteProfile();
    }

    /**
     * Declining the delete prompt does nothing here.
     */
    @Override
    public void onNegativeSelected() {

    }

    @Override
    public void onLeftTabClick(final TypeSettings settingType) {
        // The left tab maps to PUBLIC. Unlike the get request, this event is posted without
        // single().
        Events.create(R.id.event_set_visibility_settings).data(
                new SendVisibilitySettingEvent(getUserToken(), settingType, VisibilityParams.PUBLIC)).postTo(this);
    }

    @Override
    public void onCenterTabClick(final TypeSettings settingType) {
        // The centre tab maps to FOR_FRIENDS, the value labelled with the friends text.
        Events.create(R.id.event_set_visibility_settings).data(
                new SendVisibilitySettingEvent(getUserToken(), settingType, VisibilityParams.FOR_FRIENDS)).postTo(this);
    }

    @Override
    public void onRightTabClick(final TypeSettings settingType) {
        // The right tab maps to NONE, the value labelled with the nobody text.
        Events.create(R.id.event_set_visibility_settings).data(
                new SendVisibilitySettingEvent(getUserToken(), settingType, VisibilityParams.NONE)).postTo(this);
    }

    //endregion with GUI
}
