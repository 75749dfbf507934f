/*
 * Opens a photo-editing fragment for the image path passed in the intent.
 */
package com.azoft.freeforlunch.ui.activities;

import android.text.TextUtils;

import com.azoft.freeforlunch.ui.fragments.EditPhotoFragment;

public class EditPhotoActivity extends SingleFragmentActivity<EditPhotoFragment> {

    public static final String EXTRA_PATH_IMAGE_KEY = "com.azoft.freeforlunch.ui.activities.EditPhotoActivity.EXTRA_PATH_IMAGE_KEY";
    public static final String EXTRA_GET_IMAGE_INFO_KEY = "com.azoft.freeforlunch.ui.activities.EditPhotoActivity.EXTRA_GET_IMAGE_INFO_KEY";

    @Override
    protected EditPhotoFragment createFragment() {
        final String path = getIntent().getStringExtra(EXTRA_PATH_IMAGE_KEY);
        // A null or empty path yields no fragment instead of one built without an image.
        return TextUtils.isEmpty(path) ? null : EditPhotoFragment.newInstance(path);
    }
}
