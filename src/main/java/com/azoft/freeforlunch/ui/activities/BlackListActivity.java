/*
 * Fills SingleFragmentActivity's createFragment hook with a fresh BlackListFragment on each call.
 */
package com.azoft.freeforlunch.ui.activities;

import com.azoft.freeforlunch.ui.fragments.BlackListFragment;

public class BlackListActivity extends SingleFragmentActivity<BlackListFragment> {
    @Override
    protected BlackListFragment createFragment() {
        return new BlackListFragment();
    }
}
