/*
 * Confirms leaving an edit screen. The positive button calls approveExit on the target fragment if
 * it implements OnApproveExitListener, otherwise on the activity if it does.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.freeforlunch.R;

public class ApproveExitFromEditDialogFragment extends ColorfulBaseDialog {

    @Override
    protected String getMessage() {
        return getString(R.string.dialog_edit_approve_exit);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnApproveExitListener listener = null;

                // The fragment is preferred over the activity; if neither implements the
                // interface, the confirmation is dropped.
                if (getTargetFragment() != null && getTargetFragment() instanceof OnApproveExitListener) {
                    listener = (OnApproveExitListener) getTargetFragment();
                } else if (getActivity() instanceof OnApproveExitListener) {
                    listener = (OnApproveExitListener) getActivity();
                }

                if (null != listener) {
                    listener.approveExit();
                }
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    public interface OnApproveExitListener {
        void approveExit();
    }
}
