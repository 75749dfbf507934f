/*
 * Asks the user to check and set a request, with a fixed message and the default yes and no
 * labels. Yes posts the string event EVENT_REQUEST_POSITIVE_CLICKED, with no data, to the target
 * fragment, or to the host activity if no target is set. No only dismisses, since onNegativeClick
 * returns null.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;

public class InfoRequestsDialogFragment extends ColorfulBaseDialog {

    /**
     * Posted as the event id, so receivers listen for this exact string.
     */
    public static final String EVENT_REQUEST_POSITIVE_CLICKED = "InfoRequestsDialogFragment.EVENT_REQUEST_POSITIVE_CLICKED";

    protected String getMessage() {
        return getResources().getString(R.string.text_check_and_set_request);
    }

    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                Object recipient = null;
                if (getTargetFragment() != null) {
                    recipient = getTargetFragment();
                } else {
                    recipient = getActivity();
                }
                Events.create(EVENT_REQUEST_POSITIVE_CLICKED).postTo(recipient);
            }
        };
    }

    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    public static InfoRequestsDialogFragment create() {
        return new InfoRequestsDialogFragment();
    }
}
