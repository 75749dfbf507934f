/*
 * Pairs a settings type, an enum nested in SettingsFragment, with the VisibilityParams to apply
 * and the user token. Both are final.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.VisibilityParams;
import com.azoft.freeforlunch.ui.fragments.SettingsFragment;

public class SendVisibilitySettingEvent extends UserAuthEvent {
    /**
     * Package-private, so classes in this package may read it directly without the getter.
     */
    final SettingsFragment.TypeSettings mSettingType;
    final VisibilityParams mParams;

    public SendVisibilitySettingEvent(String userToken, SettingsFragment.TypeSettings settingType, VisibilityParams params) {
        super(userToken);
        mSettingType = settingType;
        mParams = params;
    }

    public SettingsFragment.TypeSettings getSettingType() {
        return mSettingType;
    }

    public VisibilityParams getParams() {
        return mParams;
    }
}
