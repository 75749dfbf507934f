/*
 * Shows an error message with a repeat button and a reject button. Repeat calls onRepeatClick on
 * the target fragment if it implements the nested OnClickListener, or else on the host activity if
 * that does. Reject has no listener, so the base only dismisses.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class ErrorDialogFragment extends ColorfulBaseDialog {

    @InjectSavedState
    private String mMessage;

    protected String getMessage() {
        return mMessage;
    }

    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                OnClickListener onListener = null;
                if ((getTargetFragment() != null) && (getTargetFragment() instanceof OnClickListener)) {
                    onListener = (OnClickListener) getTargetFragment();
                } else if (getActivity() instanceof OnClickListener) {
                    onListener = (OnClickListener) getActivity();
                }
                if (onListener != null) {
                    onListener.onRepeatClick();
                }
            }
        };
    }

    /**
     * Null tells the base dialog to skip the callback and just dismiss on reject.
     */
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    @Override
    protected int getOkButtonStringRes() {
        // Replaces the base's default yes label on the accept button; the reject label stays the
        // base default.
        return R.string.button_dialog_repeat;
    }

    public static ErrorDialogFragment getInstance(final String message) {
        final ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.mMessage = message;
        return fragment;
    }

    public interface OnClickListener {
        void onRepeatClick();
    }
}
