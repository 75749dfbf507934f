/*
 * Gives signed-in fragments the user profile held by their host activity, which both getters cast
 * to BaseAuthActivity.
 */
package com.azoft.freeforlunch.ui.fragments;

import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.ui.activities.BaseAuthActivity;

public abstract class BaseAuthFragment extends BaseFragment {

    protected final UserProfile getUserProfile() {
        return ((BaseAuthActivity) getActivity()).getUserProfile();
    }

    protected final String getUserToken() {
        // Yields null while detached or when there is no profile, instead of throwing.
        final UserProfile userProfile = getActivity() != null ? ((BaseAuthActivity) getActivity()).getUserProfile() : null;
        return userProfile == null ? null : userProfile.getToken();
    }
}
