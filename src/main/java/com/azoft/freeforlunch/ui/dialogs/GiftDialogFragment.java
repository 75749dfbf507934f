/*
 * Lets the user add a comment to a gift before sending it. The dialog shows the gift image and
 * puts a price on the send button when PurchaseManager has one for the gift's product id. Sending
 * writes the trimmed comment into the same GiftInfo and posts it as event_gift_info_filled.
 * mGiftInfo must already be set by getInstance, or restored, when onCreateDialog runs.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.GiftInfo;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.ServerConnector;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class GiftDialogFragment extends BaseDialogFragment {

    @InjectSavedState
    private GiftInfo mGiftInfo;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(true);
        final View view = View.inflate(getActivity(), R.layout.dialog_gift, null);

        final EditText editText = (EditText) view.findViewById(R.id.et_comment);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        ServerConnector.getPicasso().load(mGiftInfo.getGift().getImageUrl()).fit().centerInside().into(imageView);

        final Button sendButton = (Button) view.findViewById(R.id.b_send);
        final String amount = PurchaseManager.getInstance().getAmount(mGiftInfo.getGift().getProductId());
        // A null amount keeps the button's layout text.
        if (amount != null) {
            sendButton.setText(getString(R.string.button_amount_gift, amount));
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Trimming strips surrounding whitespace, so a comment of only spaces becomes
                // empty.
                mGiftInfo.setComment(editText.getText().toString().trim());
                Events.create(R.id.event_gift_info_filled).data(mGiftInfo).post();
                // This is dismiss, not cancel, so sending does not log close_gift_screen.
                dismiss();
            }
        });
        return builder.setView(view).create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Hides the keyboard opened for the comment field, whether the dialog was sent or
        // cancelled.
        GeneralUtils.hideSoftKeyboard(getActivity());
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached on back press or an outside touch, since the dialog is cancelable.
        AnalyticsHelper.trackEvent(getActivity(), "close_gift_screen");
    }

    public static GiftDialogFragment getInstance(final GiftInfo info) {
        final GiftDialogFragment dialog = new GiftDialogFragment();
        dialog.mGiftInfo = info;
        return dialog;
    }
}
