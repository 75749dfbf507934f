/*
 * Hosts one CreatePostFragment, created with no arguments, as this activity's single fragment.
 */
package com.azoft.freeforlunch.ui.activities;

import com.azoft.freeforlunch.ui.fragments.CreatePostFragment;

public class CreatePostActivity extends SingleFragmentActivity<CreatePostFragment> {

    @Override
    protected CreatePostFragment createFragment() {
        return CreatePostFragment.newInstance();
    }
}
