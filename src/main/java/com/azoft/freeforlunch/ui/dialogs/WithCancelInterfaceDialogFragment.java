/*
 * Asks a yes/no question and always reports an answer to a listener: OK gives onPositiveSelected,
 * and No, back or an outside-tap cancel all give onCancelSelected. Both buttons and onCancel lead
 * into onButtonClick, which finds the listener and dismisses the dialog.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class WithCancelInterfaceDialogFragment extends BaseDialogFragment {

    @InjectSavedState
    private String mMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(true);
        final View root = View.inflate(getActivity(), R.layout.alert_dialog_colorful, null);
        ((TextView) root.findViewById(R.id.tv_message)).setText(mMessage);
        // The No button is always shown and labelled here; only the message text varies.
        final Button rejectButton = (Button) root.findViewById(R.id.b_reject);
        rejectButton.setText(R.string.alert_no);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithCancelInterfaceDialogFragment.this.onButtonClick(false);
            }
        });
        final Button acceptButton = (Button) root.findViewById(R.id.b_accept);
        acceptButton.setText(getString(R.string.alert_ok));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithCancelInterfaceDialogFragment.this.onButtonClick(true);
            }
        });

        return builder.setView(root).create();
    }

    /**
     * The listener is the target fragment when it implements OnDialogClickListener, else the
     * activity when it does, else nobody; dismiss runs in every case.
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
                onListener.onCancelSelected();
            }
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onButtonClick(false);
    }

    /**
     * Only the message is configurable; both buttons are fixed.
     */
    public static WithCancelInterfaceDialogFragment getInstance(String message) {
        final WithCancelInterfaceDialogFragment dialog = new WithCancelInterfaceDialogFragment();
        dialog.mMessage = message;
        return dialog;
    }

    public interface OnDialogClickListener {
        void onPositiveSelected();

        void onCancelSelected();
    }
}
