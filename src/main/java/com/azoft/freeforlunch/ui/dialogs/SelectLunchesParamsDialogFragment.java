/*
 * Lets the user choose lunch-search filters in a dialog: whether to show only friends' lunches,
 * which people visibility to use and which gender. newInstance seeds three state fields from the
 * current FilterParams. onCreateDialog builds a switch and two three-tab rows that reflect those
 * fields. Each switch toggle or tab click overwrites one field and re-highlights its row. Only the
 * search button publishes the choices, by posting a SearchLunchParameters through Events and then
 * dismissing; cancelling publishes nothing.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.SearchLunchParameters;
import com.azoft.freeforlunch.data.VisibilityGender;
import com.azoft.freeforlunch.data.VisibilityParamsForUsers;
import com.azoft.freeforlunch.ui.fragments.SearchLunchesFragment;
import com.azoft.freeforlunch.ui.views.GreenTabsView;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class SelectLunchesParamsDialogFragment extends BaseDialogFragment implements GreenTabsView.OnTabsClickListener,
        CompoundButton.OnCheckedChangeListener {

    @InjectSavedState
    boolean mOnlyFriends;

    @InjectSavedState
    VisibilityParamsForUsers mVisibilityParamsForUsers;

    @InjectSavedState
    VisibilityGender mVisibilityGender;

    /**
     * Kept as fields because the tab click callbacks must re-highlight their own row after
     * changing the matching state field.
     */
    private GreenTabsView mPeopleTabs, mGenderTabs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(true);
        final View root = View.inflate(getActivity(), R.layout.dialog_select_params, null);
        // Apply first, then dismiss, so the posted event carries the values chosen while the
        // dialog was open.
        root.findViewById(R.id.b_search_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApllyClick();
                dismiss();
            }
        });
        final SwitchCompat switchCompat = (SwitchCompat) root.findViewById(R.id.sc_show_only_friends_lunch_id);
        // The initial value is set before the listener is attached, so restoring the switch does
        // not go through onCheckedChanged.
        switchCompat.setChecked(mOnlyFriends);
        switchCompat.setOnCheckedChangeListener(this);

        mPeopleTabs = new GreenTabsView(root.findViewById(R.id.c_green_tabs), GreenTabsView.TabType.PEOPLE);
        mPeopleTabs.setTexts(getString(R.string.text_user_parametres_title), getString(R.string.text_user_parameter_all),
                getString(R.string.text_user_parameter_friends), getString(R.string.text_user_parameter_nobody));
        mPeopleTabs.setOnTabsClickListener(this);
        // Highlights the tab that matches the incoming value; a value none of the three cases
        // match makes getGreenTabId return null.
        mPeopleTabs.selectTab(getActivity(), getGreenTabId(mVisibilityParamsForUsers));

        mGenderTabs = new GreenTabsView(root.findViewById(R.id.c_gender), GreenTabsView.TabType.GENDER);
        // The gender row gets null as its title, while the people row gets a title string.
        mGenderTabs.setTexts(null, getString(R.string.text_gender_all), getString(R.string.text_gender_male),
                getString(R.string.text_gender_female));
        mGenderTabs.setOnTabsClickListener(this);
        mGenderTabs.selectTab(getActivity(), getGreenTabId(mVisibilityGender));

        return builder.setView(root).create();
    }

    /**
     * Maps people visibility to a tab position: PUBLIC is LEFT, FOR_FRIENDS is CENTER and NONE is
     * RIGHT; any other value, null included, gives null.
     */
    private GreenTabsView.TabSelected getGreenTabId(VisibilityParamsForUsers paramsForUsers) {
        return paramsForUsers == VisibilityParamsForUsers.PUBLIC ? GreenTabsView.TabSelected.LEFT :
                paramsForUsers == VisibilityParamsForUsers.FOR_FRIENDS ? GreenTabsView.TabSelected.CENTER :
                        paramsForUsers == VisibilityParamsForUsers.NONE ? GreenTabsView.TabSelected.RIGHT : null;
    }

    /**
     * The same left/center/right mapping for gender: ALL, MALE, FEMALE; anything else, null
     * included, gives null.
     */
    private GreenTabsView.TabSelected getGreenTabId(VisibilityGender paramsForUsers) {
        return paramsForUsers == VisibilityGender.ALL ? GreenTabsView.TabSelected.LEFT :
                paramsForUsers == VisibilityGender.MALE ? GreenTabsView.TabSelected.CENTER :
                        paramsForUsers == VisibilityGender.FEMALE ? GreenTabsView.TabSelected.RIGHT : null;
    }


    /**
     * Each tab callback receives the row that was clicked and changes only that row's field. For
     * example, a center click on GENDER stores MALE and highlights CENTER, and the people field
     * stays as it was. TabType values not listed match no case and change nothing.
     */
    @Override
    public void onLeftTabClick(GreenTabsView.TabType tabType) {
        switch (tabType) {
            case PEOPLE:
                mVisibilityParamsForUsers = VisibilityParamsForUsers.PUBLIC;
                mPeopleTabs.selectTab(getActivity(), getGreenTabId(VisibilityParamsForUsers.PUBLIC));
                break;
            case GENDER:
                mVisibilityGender = VisibilityGender.ALL;
                mGenderTabs.selectTab(getActivity(), getGreenTabId(VisibilityGender.ALL));
                break;
        }
    }

    @Override
    public void onCenterTabClick(GreenTabsView.TabType tabType) {
        switch (tabType) {
            case PEOPLE:
                mVisibilityParamsForUsers = VisibilityParamsForUsers.FOR_FRIENDS;
                mPeopleTabs.selectTab(getActivity(), getGreenTabId(VisibilityParamsForUsers.FOR_FRIENDS));
                break;
            case GENDER:
                mVisibilityGender = VisibilityGender.MALE;
                mGenderTabs.selectTab(getActivity(), getGreenTabId(VisibilityGender.MALE));
                break;
        }
    }

    @Override
    public void onRightTabClick(GreenTabsView.TabType tabType) {
        switch (tabType) {
            case PEOPLE:
                mVisibilityParamsForUsers = VisibilityParamsForUsers.NONE;
                mPeopleTabs.selectTab(getActivity(), getGreenTabId(VisibilityParamsForUsers.NONE));
                break;
            case GENDER:
                mVisibilityGender = VisibilityGender.FEMALE;
                mGenderTabs.selectTab(getActivity(), getGreenTabId(VisibilityGender.FEMALE));
                break;
        }
    }

    /**
     * Copies the caller's current filter into the new fragment so the dialog opens showing it;
     * filterParams must be non-null, since its getters are called directly.
     */
    public static SelectLunchesParamsDialogFragment newInstance(SearchLunchesFragment.FilterParams filterParams) {
        final SelectLunchesParamsDialogFragment dialogFragment = new SelectLunchesParamsDialogFragment();
        dialogFragment.mOnlyFriends = filterParams.isShowOnlyFriends();
        dialogFragment.mVisibilityParamsForUsers = filterParams.getVisibilityParamsForUsers();
        dialogFragment.mVisibilityGender = filterParams.getVisibilityGender();
        return dialogFragment;
    }

    /**
     * Builds a new SearchLunchParameters from the three fields and posts it under
     * event_change_map_params for any subscriber to that id.
     */
    private void onApllyClick() {
        final SearchLunchParameters params = new SearchLunchParameters();
        params.setShowOnlyFriends(mOnlyFriends);
        params.setVisibilityParamsForUsers(mVisibilityParamsForUsers);
        params.setVisibilityGender(mVisibilityGender);
        Events.create(R.id.event_change_map_params).data(params).post();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mOnlyFriends = isChecked;
    }
}
