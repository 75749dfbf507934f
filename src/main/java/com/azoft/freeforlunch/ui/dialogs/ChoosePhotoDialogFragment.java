/*
 * Two-option photo source chooser whose results go to a listener supplied through setListener. Row
 * 0 means camera and any other row means gallery. Each choice dismisses the dialog, then calls the
 * matching listener method. Dismissal is reported through onDismiss(true) when cancelled and
 * onDismiss(false) otherwise; the mCanceled flag keeps it from being reported both ways.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.azoft.freeforlunch.R;

public class ChoosePhotoDialogFragment extends BaseDialogFragment {

    public interface OnChoosePhotoListener {
        void onCameraClick();

        void onGalleryClick();

        void onDismiss(boolean isCanceled);
    }

    /**
     * Set only through setListener; newInstance leaves it null.
     */
    private OnChoosePhotoListener mListener;
    private boolean mCanceled;

    public void setListener(OnChoosePhotoListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setItems(R.array.items_choice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 maps to camera; any other index, such as 1, maps to gallery.
                if (which == 0) {
                    onCameraClick();
                } else {
                    onGalleryClick();
                }
            }
        }).create();
    }

    private void onGalleryClick() {
        onClickItem(true);
    }

    private void onCameraClick() {
        onClickItem(false);
    }

    private void onClickItem(final boolean isGalleryClick) {
        // Without a listener, the choice is neither reported nor followed by the explicit dismiss.
        if (mListener != null) {
            dismiss();
            if (isGalleryClick) {
                mListener.onGalleryClick();
            } else {
                mListener.onCameraClick();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            // keeps onDismiss from reporting a second, non-canceled dismissal
            mCanceled = true;
            mListener.onDismiss(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a cancel, mCanceled suppresses this report; after an item choice, the listener
        // gets onDismiss(false).
        if (!mCanceled && mListener != null) {
            mListener.onDismiss(false);
        }
    }

    /**
     * Creates the dialog without a listener; call setListener before showing it, or no choice is
     * reported.
     */
    public static ChoosePhotoDialogFragment newInstance() {
        final ChoosePhotoDialogFragment result = new ChoosePhotoDialogFragment();
        return result;
    }
}
