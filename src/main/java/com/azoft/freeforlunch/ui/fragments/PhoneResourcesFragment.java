/*
 * Gets one photo from the camera or the gallery as a local file and reports its path. On first
 * creation it shows ChoosePhotoDialogFragment with itself as the listener, and the user's choice
 * there starts a camera or gallery activity. onActivityResult turns that result into a file path
 * and passes it to finish. finish picks the receiver, clears the image loader's copy of the file,
 * reports success or failure and removes the fragment; cancelling the dialog or the activity just
 * removes it.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.ui.dialogs.ChoosePhotoDialogFragment;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

/**
 * A fragment without a view that gets a photo from the phone: it asks for the camera or the
 * gallery, runs that, and hands the photo's local file path to its target fragment, or else to its
 * activity, through OnPhoneResourceSelected. Then it removes itself.
 */
public class PhoneResourcesFragment extends Fragment implements ChoosePhotoDialogFragment.OnChoosePhotoListener {

    public interface OnPhoneResourceSelected {
        void onSuccess(String path);

        void onFailed(String message);
    }

    private static final int REQUEST_CAMERA = 301;
    private static final int REQUEST_GALLERY = 302;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown only on first creation; when there is saved state, it is not shown
        // again here.
        if (savedInstanceState == null) {
            final ChoosePhotoDialogFragment dialog = new ChoosePhotoDialogFragment();
            dialog.setListener(this);
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onCameraClick() {
        // Without a camera, the request fails at once with a message and the fragment is removed.
        if (!GeneralUtils.isSupportCamera(getActivity())) {
            finish(null, getString(R.string.error_camera_not_supported));
            return;
        }
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to the URI from ImageUtils, and the result handler reads it
        // back later through ImageUtils.getPhotoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.getOutputPhotoUri(getActivity()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onGalleryClick() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onDismiss(final boolean isCanceled) {
        if (isCanceled) {
            remove();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, removes the fragment
        // without telling the listener.
        if (resultCode != Activity.RESULT_OK) {
            remove();
        } else if (requestCode == REQUEST_CAMERA) {
            // The photo is read from the file handed to the camera, not from the returned Intent.
            final File photo = ImageUtils.getPhotoFile();
            finish(photo == null ? null : photo.getAbsolutePath(), getString(R.string.error_photo_not_loaded));
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            File photo = null;
            // The content URI is opened read-only and copied to a local file by ImageUtils;
            // try-with-resources closes the descriptor afterwards.
            try (ParcelFileDescriptor descriptor = getActivity().getContentResolver().openFileDescriptor(data.getData(), "r")) {
                photo = ImageUtils.copyFdToFile(descriptor == null ? null : descriptor.getFileDescriptor(), getActivity());
            } catch (IOException | SecurityException unreadable) {
                photo = null;
            }
            finish(photo == null ? null : photo.getAbsolutePath(), getString(R.string.error_photo_not_loaded));
        } else {
            // A gallery result with no URI, or any other request code, counts as a failure.
            finish(null, getString(R.string.error_photo_not_loaded));
        }
    }

    private void finish(final String path, final String error) {
        // The target fragment comes before the activity. When neither implements the interface,
        // nothing is reported, but the fragment is still removed.
        final OnPhoneResourceSelected listener = getTargetFragment() instanceof OnPhoneResourceSelected
                ? (OnPhoneResourceSelected) getTargetFragment()
                : getActivity() instanceof OnPhoneResourceSelected ? (OnPhoneResourceSelected) getActivity() : null;
        if (listener != null) {
            if (path != null) {
                // Every photo lands in the same file, so the loader must not show one it kept.
                ServerConnector.getPicasso().invalidate(new File(path));
                listener.onSuccess(path);
            } else {
                listener.onFailed(error);
            }
        }
        // Reached on success, on failure and when there is no listener.
        remove();
    }

    private void remove() {
        // Skips the transaction once the fragment is no longer added; commitAllowingStateLoss lets
        // the removal go through even if the activity's state has already been saved.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
