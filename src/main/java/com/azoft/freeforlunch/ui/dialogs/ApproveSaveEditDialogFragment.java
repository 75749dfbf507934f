/*
 * Confirms saving an edit. The positive button calls approveSave on the target fragment if it
 * implements OnApproveSaveListener, otherwise on the activity if it does.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.freeforlunch.R;

public class ApproveSaveEditDialogFragment extends ColorfulBaseDialog {

    @Override
    protected String getMessage() {
        return getString(R.string.dialog_edit_approve_save);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnApproveSaveListener listener = null;
                // The fragment is preferred over the activity; if neither implements the
                // interface, the confirmation is dropped.
                if (getTargetFragment() != null && getTargetFragment() instanceof OnApproveSaveListener) {
                    listener = (OnApproveSaveListener) getTargetFragment();
                } else if (getActivity() instanceof OnApproveSaveListener) {
                    listener = (OnApproveSaveListener) getActivity();
                }

                if (null != listener) {
                    listener.approveSave();
                }
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    public interface OnApproveSaveListener {
        void approveSave();
    }
}
