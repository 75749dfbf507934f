/*
 * Screen for composing a new post from text and an optional photo, where the photo is picked
 * through a PhoneResourcesFragment that reports back through onSuccess or onFailed. The save menu
 * item posts a create-post event; its callback disables the inputs and shows progress while the
 * request runs, and on success broadcasts a posts update and goes back. mPathImage and mLoading
 * are saved state, so after recreation onViewCreated reapplies the loading state and the photo
 * preview.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.CreatePostEvent;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;

import java.io.File;

public class CreatePostFragment extends BaseAuthFragment implements PhoneResourcesFragment.OnPhoneResourceSelected {

    /**
     * Tag under which the photo picker fragment is shown.
     */
    private static final String FRAGMENT_TAG = "CreatePostFragment.FRAGMENT_TAG";
    private static final String PROGRESS_CREATE = "PROGRESS_CREATE";
    @InjectView(R.id.iv_photo_id)
    private ImageView mPhotoView;
    @InjectView(R.id.et_message_id)
    private TextView mMessageView;
    @InjectView(R.id.iv_remove_id)
    private ImageView mRemoveView;
    /**
     * Local file path of the chosen photo; null or empty means the post has no photo.
     */
    @InjectSavedState
    protected String mPathImage;
    /**
     * Kept so a recreated view comes back disabled if a request was still running.
     */
    @InjectSavedState
    private boolean mLoading;

    public CreatePostFragment() {
        // Options menu is enabled here so the save item from menu_save appears.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_post;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        processLoading(mLoading);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showFragment(new PhoneResourcesFragment(), FRAGMENT_TAG);
            }
        });
        mRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the path and the shown image; initPhoto then hides the remove button
                // because the path is empty.
                mPathImage = null;
                mPhotoView.setImageBitmap(null);
                initPhoto();
            }
        });
        initPhoto();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final boolean result;
        if (R.id.menu_save_id == menuItem.getItemId()) {
            sendEvent();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    private void sendEvent() {
        final String text = mMessageView.getText().toString().trim();
        // A post needs text or a photo; e.g. text "   " with no photo trims to empty and gives a
        // toast.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(mPathImage)) {
            showToast(R.string.message_post_is_empty);
        } else {
            final CreatePostEvent createPostEvent = new CreatePostEvent(getUserToken(), text, mPathImage);
            Events.create(R.id.event_create_post)
                    .data(createPostEvent).postTo(this);
        }
    }

    protected void initPhoto() {
        if (TextUtils.isEmpty(mPathImage)) {
            mRemoveView.setVisibility(View.GONE);
        } else {
            mRemoveView.setVisibility(View.VISIBLE);
            // Picasso loads the file, fit resizes it to the view's measured size and centerCrop
            // fills the view without distortion.
            ServerConnector.getPicasso()
                    .load(Uri.fromFile(new File(mPathImage)))
                    .fit()
                    .centerCrop()
                    .into(mPhotoView);
        }
    }

    private void processLoading(final boolean loading) {
        // Stored first so the saved state matches what the UI shows.
        mLoading = loading;
        // Inputs are disabled while loading so the photo or text cannot change mid-request.
        enableView(!loading);
        if (loading) {
            showProgress(PROGRESS_CREATE);
        } else {
            hideProgress(PROGRESS_CREATE);
        }
    }

    private void enableView(final boolean enabled) {
        mPhotoView.setEnabled(enabled);
        mRemoveView.setEnabled(enabled);
        mMessageView.setEnabled(enabled);
    }

    @Events.Callback(R.id.event_create_post)
    private void onCallbackCreatePost(final EventCallback createPostEventEventCallback) {
        if (createPostEventEventCallback.isStarted()) {
            processLoading(true);
        } else if (createPostEventEventCallback.isError()) {
            ServerErrorHandler.handleServerException(createPostEventEventCallback.getError(), getActivity());
        } else if (createPostEventEventCallback.isResult()) {
            // Broadcast without a target so post lists elsewhere can refresh, then the screen is
            // closed.
            Events.create(R.id.event_update_posts).post();
            getActivity().onBackPressed();
        } else if (createPostEventEventCallback.isFinished()) {
            processLoading(false);
        }
    }

    @Override
    public void onSuccess(final String photoPath) {
        mPathImage = photoPath;
        initPhoto();
    }

    @Override
    public void onFailed(final String message) {
        // Null or empty messages produce no toast.
        if (null != message && !TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    public static CreatePostFragment newInstance() {
        return new CreatePostFragment();
    }
}
