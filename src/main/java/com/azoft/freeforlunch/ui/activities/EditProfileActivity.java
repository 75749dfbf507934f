/*
 * Hosts a single profile-editing fragment created with no arguments.
 */
package com.azoft.freeforlunch.ui.activities;

import com.azoft.freeforlunch.ui.fragments.EditProfileFragment;

public class EditProfileActivity extends SingleFragmentActivity<EditProfileFragment> {
    @Override
    protected EditProfileFragment createFragment() {
        return EditProfileFragment.newInstance();
    }
}
