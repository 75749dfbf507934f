/*
 * Hosts a PreviewPhotoFragment for the photo URL passed in EXTRA_PHOTO_URL_KEY.
 */
package com.azoft.freeforlunch.ui.activities;

import android.content.Intent;
import android.text.TextUtils;

import com.azoft.freeforlunch.ui.fragments.PreviewPhotoFragment;

public class PreviewPhotoActivity extends SingleFragmentActivity<PreviewPhotoFragment> {
    public static final String EXTRA_PHOTO_URL_KEY = "com.azoft.freeforlunch.ui.activities.PreviewPhotoActivity.EXTRA_PHOTO_URL_KEY";

    @Override
    protected PreviewPhotoFragment createFragment() {
        Intent intent = getIntent();
        final String image = intent.getStringExtra(EXTRA_PHOTO_URL_KEY);
        // A missing or empty URL yields no fragment; null is returned and SingleFragmentActivity
        // handles that case.
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        return PreviewPhotoFragment.newInstance(image);
    }
}
