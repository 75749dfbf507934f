/*
 * Declares what a subscription flow needs from the main screen: the user profile, progress and
 * error display, ad preparation and VIP preview.
 */
package com.azoft.freeforlunch.presenter;

import com.azoft.freeforlunch.data.UserProfile;

public interface MainScreenViewModel {

    UserProfile getProfile();

    void showProgress();

    void hideProgress();

    void showErrorDialog(String message);

    void prepareAds();

    void hideAdsNavigationItem();

    void activateVipPreview();
}
