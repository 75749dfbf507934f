/*
 * Immutable pair of two JSON strings, one for the vip subscription and one for ads. Each is stored
 * as given and returned unchanged.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

public class MonitoringSubscriptionsResult {
    @NonNull
    private final String mVipOriginalJson;
    @NonNull
    private final String mAdsOriginalJson;

    public MonitoringSubscriptionsResult(@NonNull String vipOriginalJson, @NonNull String adsOriginalJson) {
        mVipOriginalJson = vipOriginalJson;
        mAdsOriginalJson = adsOriginalJson;
    }

    @NonNull
    public String getVipOriginalJson() {
        return mVipOriginalJson;
    }

    @NonNull
    public String getAdsOriginalJson() {
        return mAdsOriginalJson;
    }
}
