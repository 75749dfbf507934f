/*
 * Shows a list of gallery photos one per page in a swipeable pager, starting at the photo whose id
 * was passed in and tracking the id of the page being viewed. For the gallery owner, a menu action
 * opens a confirmation dialog; confirming posts a delete event for the current page back to this
 * fragment. The event callback shows progress and locks paging while the request runs, then
 * removes the photo from the shared list and rebuilds the pager, or closes the activity when no
 * photo remains. Zooming inside a page also locks paging until the zoom returns to default.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.FileData;
import com.azoft.freeforlunch.events.DeleteGalleryPhotoEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.dialogs.ColorfulMessageDialog;
import com.azoft.freeforlunch.ui.views.GalleryViewPager;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.util.ArrayList;
import java.util.Iterator;

public class GalleryViewerFragment extends BaseAuthFragment implements ColorfulMessageDialog.OnColorfulDialogClickListener, PreviewPhotoFragment.OnZoomListener {

    @SuppressWarnings("FieldCanBeLocal")
    @InjectView (R.id.vp_id)
    private GalleryViewPager mViewPager;

    @InjectSavedState
    private ArrayList<FileData> mPhotosData;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectSavedState
    private long mPhotoId;

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectSavedState
    private boolean mOwner;

    {
        // Set in the instance initializer so every instance, including one recreated by the
        // system, contributes the remove action to the options menu.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_gallery_viewer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no photo matches mPhotoId the loop below finds nothing and the pager stays on page 0.
        mViewPager.setAdapter(new PhotoPagerAdapter(getFragmentManager(), mPhotosData, this));
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < mPhotosData.size(); i++) {
            final FileData fileData = mPhotosData.get(i);
            if (fileData.getId() == mPhotoId) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Fires repeatedly during a swipe, so mPhotoId follows the page at position as the
                // user drags, not only after a page settles.
                mPhotoId = mPhotosData.get(position).getId();
            }

            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

    }

    @SuppressWarnings ("AccessStaticViaInstance")
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Only owners get the remove item; onOptionsItemSelected then reacts to it.
        if (mOwner) {
            inflater.inflate(R.menu.menu_remove_photo, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;
        if (R.id.menu_remove_id == item.getItemId()) {
            result = true;
            // Deletion waits for the dialog; the request is sent from onPositiveSelected.
            showDialog(ColorfulMessageDialog.createInstance(getString(R.string.text_delete_gallery_photo)));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @SuppressWarnings ("unused")
    @Events.Callback (R.id.event_delete_gallery_photo)
    private void onCallbackDeleteGalleryPhoto(final EventCallback callback) {
        if (callback.isError()) {
            ServerErrorHandler.handleServerException(callback.getError(), getActivity());
        } else if (callback.isResult()) {
            // Marks the activity result as OK so the caller knows the gallery changed.
            getActivity().setResult(Activity.RESULT_OK);

            // The event's result is the id of the deleted file, unboxed from Long.
            updateGalleryStateAfterPhotoDeleted((Long) callback.getResult());
        }

        // Checked independently of error/result so a single callback can both report an outcome
        // and end the progress; the progress is keyed by the callback id, and paging is off while
        // the request runs so the current page cannot change underneath it.
        if (callback.isStarted()) {
            showProgress(String.valueOf(callback.getId()));
            mViewPager.setEnabledPaging(false);
        } else if (callback.isFinished()) {
            hideProgress(String.valueOf(callback.getId()));
            mViewPager.setEnabledPaging(true);
        }
    }

    /**
     * Update gallery state after photo have been deleted
     *
     * @param fileId removed photo file id
     */
    private void updateGalleryStateAfterPhotoDeleted(final long fileId) {
        //find removed item position to reopen the gallery at it after update data
        int currentPagePosition = 0;
        // Counts the photos before the match, so the pager reopens at the index the deleted photo
        // had, now held by its successor; for ids 10, 20, 30, deleting 20 gives position 1, which
        // shows 30.
        final Iterator<FileData> iterator = mPhotosData.iterator();
        while (iterator.hasNext()) {
            final FileData fileData = iterator.next();
            if (fileData.getId() == fileId) {
                iterator.remove();
                break;
            }
            currentPagePosition++;
        }

        //if no photos left in gallery finish activity
        if (mPhotosData.isEmpty()) {
            // Nothing is left to show, so the whole screen is closed instead of showing an empty
            // pager.
            getActivity().finish();
        } else {
            //otherwise update gallery state
            mViewPager.setAdapter(new PhotoPagerAdapter(getFragmentManager(), mPhotosData, this));
            // A fresh adapter is set so the pager drops its cached pages for the old list.
            mViewPager.setCurrentItem(currentPagePosition);
        }
    }

    @Override
    public void onPositiveSelected() {
        // Deletes the photo on the currently shown page, read from the pager rather than from
        // mPhotoId.
        final FileData fileData = mPhotosData.get(mViewPager.getCurrentItem());
        Events.create(R.id.event_delete_gallery_photo)
                .data(new DeleteGalleryPhotoEvent(getUserToken(), fileData.getId()))
                .postTo(this);
    }

    @Override
    public void onNegativeSelected() {
    }

    @Override
    public void onZoom(final boolean isDefault) {
        // isDefault is true only at the default zoom, so swiping between pages is blocked while
        // the user pans a zoomed photo.
        mViewPager.setEnabledPaging(isDefault);
    }

    private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<FileData> mFileData;
        private final PreviewPhotoFragment.OnZoomListener mListener;

        PhotoPagerAdapter(final FragmentManager fm, final ArrayList<FileData> fileData, final PreviewPhotoFragment.OnZoomListener listener) {
            super(fm);
            mFileData = fileData;
            mListener = listener;
        }

        @Override
        public Fragment getItem(final int position) {
            // Each page gets the shared zoom listener, so any page's zoom state controls paging in
            // the enclosing fragment.
            return PreviewPhotoFragment.newInstance(mFileData.get(position).getUrl(), mListener);
        }

        @Override
        public int getCount() {
            return mFileData.size();
        }
    }

    /**
     * Create gallery viewer instance
     *
     * @param photosData photo data
     * @param id         current photo id
     * @param owner      shows the delete photo action on action bar only for the owner of gallery
     * @return gallery viewer fragment instance
     */
    public static GalleryViewerFragment getInstance(final ArrayList<FileData> photosData, final long id, final boolean owner) {
        // State is written straight into the fields marked @InjectSavedState rather than passed
        // through arguments.
        final GalleryViewerFragment galleryViewerFragment = new GalleryViewerFragment();
        galleryViewerFragment.mPhotosData = photosData;
        galleryViewerFragment.mPhotoId = id;
        galleryViewerFragment.mOwner = owner;
        return galleryViewerFragment;
    }
}
