/*
 * Confirms disabling ads through a purchase, with the subscription price from PurchaseManager
 * filled into the message. The positive button calls approveDisable on the target fragment if it
 * implements OnApproveDisableListener, otherwise on the activity if it does.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.purchases.PurchaseManager;

public class ApproveDisableAdsDialogFragment extends ColorfulBaseDialog {

    @Override
    protected String getMessage() {
        final String adsAmount = PurchaseManager.getInstance().getAmount(getString(R.string.purchase_subscription_ad));
        // When the store returns no price (null or empty), "X" is shown in its place.
        return getString(R.string.text_disable_ads_approve, ((adsAmount == null || adsAmount.isEmpty()) ? "X" : adsAmount));
    }

    @Override
    protected View.OnClickListener onPositiveClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnApproveDisableListener listener = null;
                // The activity is tried only when there is no target fragment or it lacks the
                // interface; if neither qualifies, the tap does nothing.
                if (getTargetFragment() != null && getTargetFragment() instanceof OnApproveDisableListener) {
                    listener = (OnApproveDisableListener) getTargetFragment();
                } else if (getActivity() instanceof OnApproveDisableListener) {
                    listener = (OnApproveDisableListener) getActivity();
                }

                if (null != listener) {
                    listener.approveDisable();
                }
            }
        };
    }

    @Override
    protected View.OnClickListener onNegativeClick() {
        return null;
    }

    public interface OnApproveDisableListener {
        void approveDisable();
    }
}
