/*
 * Asks the user to rate the app; accepting stores a preference not to show this prompt again and
 * then starts the rating flow through RatingHelper with the clicked view's context.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.utils.RatingHelper;
import com.azoft.freeforlunch.utils.UserPreferences;

public class ShowEstimatedDialogFragment extends ColorfulBaseDialog {

    @Override
    protected String getMessage() {
        return getString(R.string.text_estimated_dialog_message);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before RatingHelper is called, so it is already recorded when
                // the rating flow starts.
                UserPreferences.saveDoNotShowEstimatedDialog(true);
                RatingHelper.estimateApplication(v.getContext());
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }
}
