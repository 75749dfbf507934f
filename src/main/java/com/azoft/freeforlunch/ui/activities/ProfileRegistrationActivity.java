/*
 * Hosts the profile registration form and sends both the back key and the toolbar home button to
 * logout() instead of normal back navigation.
 */
package com.azoft.freeforlunch.ui.activities;

import android.view.MenuItem;

import com.azoft.freeforlunch.ui.fragments.ProfileRegistrationFragment;

public class ProfileRegistrationActivity extends SingleFragmentActivity<ProfileRegistrationFragment> {
    @Override
    protected ProfileRegistrationFragment createFragment() {
        return ProfileRegistrationFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        logout();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean res;
        if (android.R.id.home == item.getItemId()) {
            logout();
            res = true;
        } else {
            // Any other menu item keeps the default handling.
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
