package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.azoft.freeforlunch.R;

/**
 * Base for two-button dialogs built on alert_dialog_colorful. Subclasses supply the message, both
 * click listeners and an optional view for the inner container.
 */
public abstract class ColorfulBaseDialog extends BaseDialogFragment {

    /**
     * get message
     *
     * @return message if null - hide textView
     */
    @Nullable
    protected abstract String getMessage();

    /**
     * on positive button click
     *
     * @return listener
     */
    protected abstract View.OnClickListener onPositiveClick();

    /**
     * on negative button click
     *
     * @return listener
     */
    protected abstract View.OnClickListener onNegativeClick();

    /**
     * get reject button string res id
     *
     * @return string res id
     */
    @StringRes
    protected int getRejectButtonStringRes() {
        return R.string.alert_no;
    }

    /**
     * get ok button string res id
     *
     * @return string res id
     */
    @StringRes
    protected int getOkButtonStringRes() {
        return R.string.alert_yes;
    }

    /**
     * if returned view not null - it will be added to llInternalContent container
     *
     * @return internal content
     */
    @Nullable
    protected View getInternalCustomView() {
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //make dialog cancelable
        setCancelable(true);
        //adding custom layout
        final View view = View.inflate(getActivity(), R.layout.alert_dialog_colorful, null);

        //adding text
        @Nullable final String message = getMessage();
        // GONE rather than INVISIBLE, so a missing message takes no space in the layout.
        if (message == null) {
            view.findViewById(R.id.tv_message).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        }

        final View content = getInternalCustomView();
        if (content != null) {
            final LinearLayout internalContentLayout = (LinearLayout) view.findViewById(R.id.ll_internal_content);
            internalContentLayout.addView(content);
        }

        final Button rejectButton = (Button) view.findViewById(R.id.b_reject);
        rejectButton.setText(getString(getRejectButtonStringRes()));
        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // onNegativeClick() is called twice per click, so a subclass building a new
                // listener each time builds two, and the second one runs. A null listener is
                // allowed: the button then only closes the dialog.
                if (onNegativeClick() != null) {
                    onNegativeClick().onClick(v);
                }
                // Runs after the listener, so the listener still sees the activity and target
                // fragment. The state-loss variant keeps a click after onSaveInstanceState from
                // throwing.
                dismissAllowingStateLoss();
            }
        });

        final Button acceptButton = (Button) view.findViewById(R.id.b_accept);
        acceptButton.setText(getString(getOkButtonStringRes()));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (onPositiveClick() != null) {
                    onPositiveClick().onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });

        return builder.setView(view).create();
    }

}
