/*
 * Shows a given message with yes and no buttons and reports the choice to a listener.
 * createInstance stores the text in mMessage, and the base dialog reads it through getMessage when
 * it builds the view. Each button's listener then looks for an OnColorfulDialogClickListener,
 * trying the target fragment first and the host activity second. The base dismisses the dialog
 * after the callback.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class ColorfulMessageDialog extends ColorfulBaseDialog {

    /**
     * Implemented by the target fragment or host activity that wants the result; if neither
     * implements it, a click only closes the dialog.
     */
    public interface OnColorfulDialogClickListener {
        void onPositiveSelected();

        void onNegativeSelected();
    }

    /**
     * message for display
     */
    @InjectSavedState
    private String mMessage;

    /**
     * A null message makes the base hide the message text view.
     */
    @Override
    protected String getMessage() {
        return mMessage;
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                OnColorfulDialogClickListener onListener = null;
                if ((getTargetFragment() != null) && (getTargetFragment() instanceof OnColorfulDialogClickListener)) {
                    onListener = (OnColorfulDialogClickListener) getTargetFragment();
                } else if (getActivity() instanceof OnColorfulDialogClickListener) {
                    onListener = (OnColorfulDialogClickListener) getActivity();
                }
                if (onListener != null) {
                    onListener.onPositiveSelected();
                }
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                OnColorfulDialogClickListener onListener = null;
                if ((getTargetFragment() != null) && (getTargetFragment() instanceof OnColorfulDialogClickListener)) {
                    onListener = (OnColorfulDialogClickListener) getTargetFragment();
                } else if (getActivity() instanceof OnColorfulDialogClickListener) {
                    onListener = (OnColorfulDialogClickListener) getActivity();
                }
                if (onListener != null) {
                    onListener.onNegativeSelected();
                }
            }
        };
    }

    public static ColorfulMessageDialog createInstance(final String message) {
        final ColorfulMessageDialog fragment = new ColorfulMessageDialog();
        fragment.mMessage = message;
        return fragment;
    }
}
