/*
 * Hosts a single gallery viewer fragment built from intent extras: the photo list, the starting
 * photo id and an owner flag.
 */
package com.azoft.freeforlunch.ui.activities;

import com.azoft.freeforlunch.data.FileData;
import com.azoft.freeforlunch.ui.fragments.GalleryViewerFragment;

import java.util.ArrayList;

public class GalleryViewerActivity extends SingleFragmentActivity<GalleryViewerFragment> {

    public static final String EXTRA_PHOTOS_DATA = "GalleryViewerActivity.EXTRA_PHOTOS_DATA";
    public static final String EXTRA_PHOTO_ID = "GalleryViewerActivity.EXTRA_PHOTO_ID";
    public static final String EXTRA_OWNER = "GalleryViewerActivity.EXTRA_OWNER";

    @Override
    protected GalleryViewerFragment createFragment() {
        // It returns null unless the id is non-zero and the photo list is present. The owner flag
        // defaults to false.
        long id = getIntent().getLongExtra(EXTRA_PHOTO_ID, 0);
        ArrayList<FileData> photosData = (ArrayList<FileData>) getIntent().getSerializableExtra(EXTRA_PHOTOS_DATA);
        boolean owner = getIntent().getBooleanExtra(EXTRA_OWNER, false);

        return 0 != id && null != photosData ?
                GalleryViewerFragment.getInstance(photosData, id, owner) : null;
    }
}
