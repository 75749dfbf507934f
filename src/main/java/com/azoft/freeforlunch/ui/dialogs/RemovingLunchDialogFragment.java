/*
 * Confirms deleting a lunch. Accept posts event_delete_lunch to the target fragment, or to the
 * host activity when no target is set. The event carries a DeleteLunchesEvent built from the user
 * token and lunch id stored by newInstance. Reject only dismisses, since onNegativeClick returns
 * null.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.DeleteLunchesEvent;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class RemovingLunchDialogFragment extends ColorfulBaseDialog {

    @InjectSavedState
    private long mLunchId;
    @InjectSavedState
    private String mUserToken;


    @Override
    protected String getMessage() {
        // The text is fixed, so the base shows the message view.
        return getString(R.string.dialog_text_remove_lunch);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            public void onClick(final View v) {
                Object targetFragment = getTargetFragment();
                if (targetFragment == null) {
                    targetFragment = getActivity();
                }
                Events.create(R.id.event_delete_lunch)
                        .data(new DeleteLunchesEvent(mUserToken, mLunchId))
                        .postTo(targetFragment);
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    public static RemovingLunchDialogFragment newInstance(final long lunchId, final String userToken) {
        final RemovingLunchDialogFragment fragment = new RemovingLunchDialogFragment();
        fragment.mLunchId = lunchId;
        fragment.mUserToken = userToken;
        return fragment;
    }
}
