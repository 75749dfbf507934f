/*
 * Hosts a single friend-search fragment created with no arguments.
 */
package com.azoft.freeforlunch.ui.activities;

import com.azoft.freeforlunch.ui.fragments.FindFriendsFragment;

public class FindFriendsActivity extends SingleFragmentActivity<FindFriendsFragment> {
    @Override
    protected FindFriendsFragment createFragment() {
        return FindFriendsFragment.newInstance();
    }
}
