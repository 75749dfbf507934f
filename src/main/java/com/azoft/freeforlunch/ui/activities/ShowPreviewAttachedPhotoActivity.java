/*
 * Hosts one ShowPreviewAttachedPhotoFragment built from the photo URL in the launch intent,
 * calling finish when no URL is given.
 */
package com.azoft.freeforlunch.ui.activities;

import com.azoft.freeforlunch.ui.fragments.ShowPreviewAttachedPhotoFragment;

public class ShowPreviewAttachedPhotoActivity extends SingleFragmentActivity<ShowPreviewAttachedPhotoFragment> {
	public static final String EXTRA_PHOTO_URL = "ShowPreviewAttachedPhotoActivity.EXTRA_PHOTO_URL";
	public static final String EXTRA_TEXT = "ShowPreviewAttachedPhotoActivity.EXTRA_TEXT";

	@Override
	protected ShowPreviewAttachedPhotoFragment createFragment() {
		final String photoUrl = getIntent().getStringExtra(EXTRA_PHOTO_URL);
		if (photoUrl == null) {
			finish();
		}
		return ShowPreviewAttachedPhotoFragment.getInstance(photoUrl);
	}
}
