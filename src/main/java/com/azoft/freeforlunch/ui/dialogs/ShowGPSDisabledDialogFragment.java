/*
 * Tells the user that location is switched off and, on the positive button, opens the system
 * location source settings screen so they can turn it on.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.azoft.freeforlunch.R;

public class ShowGPSDisabledDialogFragment extends ColorfulBaseDialog {

    @Override
    protected String getMessage() {
        return getString(R.string.text_gps_disabled);
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings intent is started from the fragment, so the system screen opens
                // over the hosting activity.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }
}
