/*
 * Shows a message with an OK button and, when requested, a No button, and reports the choice to a
 * listener. getInstance stores the text and the flag, and onCreateDialog builds the colorful alert
 * layout from them. Both buttons go through onButtonClick, which notifies the listener and then
 * dismisses. A back or outside-tap cancel does not pass through onButtonClick, so the listener is
 * not told about it.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class SimpleMessageDialogFragment extends BaseDialogFragment {

    @InjectSavedState
    private String mMessage;

    /**
     * False unless the two-argument getInstance sets it.
     */
    @InjectSavedState
    private boolean mShowRejectButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(true);
        final View root = View.inflate(getActivity(), R.layout.alert_dialog_colorful, null);
        ((TextView) root.findViewById(R.id.tv_message)).setText(mMessage);
        final Button rejectButton = (Button) root.findViewById(R.id.b_reject);
        // The reject button is hidden with GONE rather than INVISIBLE, so it takes up no space
        // when only OK is shown.
        if (mShowRejectButton) {
            rejectButton.setText(R.string.alert_no);
            rejectButton.setVisibility(View.VISIBLE);
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleMessageDialogFragment.this.onButtonClick(false);
                }
            });
        } else {
            rejectButton.setVisibility(View.GONE);
        }
        final Button acceptButton = (Button) root.findViewById(R.id.b_accept);
        acceptButton.setText(getString(R.string.alert_ok));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMessageDialogFragment.this.onButtonClick(true);
            }
        });

        return builder.setView(root).create();
    }

    /**
     * Finds the listener in order: the target fragment if it implements OnDialogClickListener,
     * otherwise the activity if it does, otherwise none. positive true calls onPositiveSelected
     * and false calls onNegativeSelected. The dialog is dismissed even when no listener is found.
     */
    private void onButtonClick(boolean positive) {
        final OnDialogClickListener onListener;
        if (getTargetFragment() != null && getTargetFragment() instanceof OnDialogClickListener) {
            onListener = (OnDialogClickListener) getTargetFragment();
        } else if (getActivity() instanceof OnDialogClickListener) {
            onListener = (OnDialogClickListener) getActivity();
        } else {
            onListener = null;
        }
        if (onListener != null) {
            if (positive) {
                onListener.onPositiveSelected();
            } else {
                onListener.onNegativeSelected();
            }
        }
        dismiss();
    }

    /**
     * One-button form, equivalent to getInstance(message, false).
     */
    public static SimpleMessageDialogFragment getInstance(String message) {
        return getInstance(message, false);
    }

    public static SimpleMessageDialogFragment getInstance(String message, boolean showRejectButton) {
        final SimpleMessageDialogFragment dialog = new SimpleMessageDialogFragment();
        dialog.mMessage = message;
        dialog.mShowRejectButton = showRejectButton;
        return dialog;
    }

    public interface OnDialogClickListener {
        void onPositiveSelected();

        void onNegativeSelected();
    }
}
