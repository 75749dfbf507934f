/*
 * Shows a VIP preview that offers a free week. The action button logs a tap, starts the week
 * subscription through PurchaseManager for the current user and dismisses. The close button and a
 * back-press cancel both log the same close event. Outside taps are ignored, so only the buttons
 * or back can close the dialog.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alexvasilkov.android.commons.texts.Fonts;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.UserPreferences;

public class ShowWeekVipDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(true);
        final View root = View.inflate(getActivity(), R.layout.dialog_vip_preview, null);
        root.findViewById(R.id.b_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackEvent(getActivity(), "tap_on_get_free_week_button");
                // Uses the week product id directly, with event_vip_subscription_successful as the
                // event id passed in the PurchaseEvent.
                PurchaseManager.getInstance().subscription(
                        getActivity(),
                        new PurchaseEvent(UserPreferences.getUserProfile().getId(), getString(R.string.purchase_subscription_vip_week),
                                R.id.event_vip_subscription_successful));
                dismiss();
            }
        });
        root.findViewById(R.id.b_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged here because dismiss does not go through onCancel, so this path would
                // otherwise not be counted.
                trackClose();
                dismiss();
            }
        });

        Fonts.apply(root);

        final Dialog dialog = builder.setView(root).create();
        // setCancelable(true) above still lets back cancel the dialog, which reaches onCancel and
        // logs the close.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    private void trackClose() {
        AnalyticsHelper.trackEvent(getActivity(), "close_free_week_screen");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        trackClose();
    }
}
