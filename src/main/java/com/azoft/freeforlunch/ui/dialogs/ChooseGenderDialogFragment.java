/*
 * Single-choice gender picker. mSelectIndex holds the initial selection and then the most recently
 * tapped row. The choose button passes that value to the target fragment through
 * OnChooseGenderListener. Tapping rows alone reports nothing.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class ChooseGenderDialogFragment extends BaseDialogFragment {

    @InjectSavedState
    private int mSelectIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mSelectIndex marks the preselected row; newInstance(1) highlights the second entry of
        // R.array.array, and -1 leaves none checked.
        return new AlertDialog.Builder(getActivity(), R.style.MaterialThemeDialog).setSingleChoiceItems(R.array.array, mSelectIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only records the choice; it is reported when the choose button is pressed.
                mSelectIndex = which;
            }
        }).setTitle(R.string.dialog_choose_gender_title).setPositiveButton(R.string.alert_choose, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                OnChooseGenderListener listener = null;
                final Fragment targetFragment = getTargetFragment();
                // Only the target fragment is consulted, never the activity; instanceof is false
                // for null, so without a target nothing is reported.
                if (targetFragment instanceof OnChooseGenderListener) {
                    listener = (OnChooseGenderListener) targetFragment;
                }
                if (null != listener) {
                    listener.onSelectedGender(mSelectIndex);
                }
            }
        }).create();
    }

    /**
     * The given index becomes both the initial check mark and the value reported if the user
     * presses choose without tapping a row.
     */
    public static ChooseGenderDialogFragment newInstance(int selectedIndex) {
        final ChooseGenderDialogFragment result = new ChooseGenderDialogFragment();
        result.mSelectIndex = selectedIndex;
        return result;
    }

    public interface OnChooseGenderListener {
        void onSelectedGender(int index);
    }
}
