/*
 * Tells the user no lunches were found and offers to create one. The button asks MainActivity to
 * switch to the CREATE_LUNCH drawer item and then closes the dialog; with any other host activity
 * it only closes.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.ui.activities.MainActivity;

public class LunchesNotFoundDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = View.inflate(getActivity(), R.layout.dialog_not_found_lunches, null);
        builder.setView(view);
        setCancelable(true);
        view.findViewById(R.id.b_new_lunch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickNewLunch();
            }
        });
        return builder.create();
    }

    private void onClickNewLunch() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setFragmentItem(DrawerItem.CREATE_LUNCH);
        }
        // Runs whatever the host is, so the button never leaves the dialog open.
        dismiss();
    }

}
