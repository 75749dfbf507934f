/*
 * Confirms cancelling a lunch. On the positive button it posts R.id.event_cancel_lunch with a
 * CancelLunchEvent built from the stored user token and lunch id. The event goes to the target
 * fragment, or to the activity when no target is set. Both values are set through newInstance.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.CancelLunchEvent;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class CanceledLunchDialogFragment extends ColorfulBaseDialog {

    @InjectSavedState
    private long mLunchId;

    @InjectSavedState
    private String mUserToken;

    @Override
    protected String getMessage() {
        return getString(R.string.dialog_text_cancel_lunch);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Object targetFragment = getTargetFragment();
                // Without a target fragment, the host activity receives the event.
                final Object target = (targetFragment == null) ? getActivity() : targetFragment;
                Events.create(R.id.event_cancel_lunch).data(new CancelLunchEvent(mUserToken, mLunchId)).postTo(target);
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    /**
     * Sets both fields that the event needs; the plain constructor leaves the id at 0 and the
     * token null.
     */
    public static CanceledLunchDialogFragment newInstance(long lunchId, String userToken) {
        final CanceledLunchDialogFragment result = new CanceledLunchDialogFragment();
        result.mLunchId = lunchId;
        result.mUserToken = userToken;
        return result;
    }
}
