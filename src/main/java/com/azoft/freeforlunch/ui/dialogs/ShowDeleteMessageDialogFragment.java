/*
 * Asks the user to confirm deleting one message, using the shared colorful dialog base.
 * getInstance supplies the message id. A positive click hands that id to the listener's
 * onPositiveClicked, and every dismissal calls the listener's onDismiss, however the dialog was
 * closed.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class ShowDeleteMessageDialogFragment extends ColorfulBaseDialog {

    /**
     * Identifies the message to delete; this class never uses it except to pass it back to the
     * listener.
     */
    @InjectSavedState
    private long mMessageId;

    @Override
    protected String getMessage() {
        return getString(R.string.text_remove_message);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OnDialogClickListener onListener = getListener();
                if (onListener != null) {
                    onListener.onPositiveClicked(mMessageId);
                }
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final OnDialogClickListener onListener = getListener();
        if (onListener != null) {
            onListener.onDismiss();
        }
    }

    /**
     * Prefers the target fragment when it implements the interface and falls back to the hosting
     * activity; otherwise it returns null, and callers then skip notification.
     */
    private OnDialogClickListener getListener() {
        final OnDialogClickListener onListener;
        if (getTargetFragment() != null && getTargetFragment() instanceof OnDialogClickListener) {
            onListener = (OnDialogClickListener) getTargetFragment();
        } else if (getActivity() instanceof OnDialogClickListener) {
            onListener = (OnDialogClickListener) getActivity();
        } else {
            onListener = null;
        }
        return onListener;
    }

    /**
     * The id given here is the one later reported through onPositiveClicked.
     */
    public static ShowDeleteMessageDialogFragment getInstance(long messageId) {
        final ShowDeleteMessageDialogFragment fragment = new ShowDeleteMessageDialogFragment();
        fragment.mMessageId = messageId;
        return fragment;
    }

    public interface OnDialogClickListener {
        void onPositiveClicked(long messageId);

        void onDismiss();
    }
}
