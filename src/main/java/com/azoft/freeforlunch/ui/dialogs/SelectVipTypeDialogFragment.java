/*
 * Lists VIP subscription periods and starts a purchase for the one tapped. onCreateDialog first
 * fills mProducts with four product ids (week, month, three months, year). It then loads the
 * matching label array, formats prices into it with setValidPrices, and drops the week row if
 * asked. A tap maps the list position back to a product index, logs it to analytics and hands a
 * PurchaseEvent to PurchaseManager. Back or an outside-tap cancel only logs an analytics event.
 */
package com.azoft.freeforlunch.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.events.PurchaseEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.ui.activities.BaseActivity;
import com.azoft.freeforlunch.ui.adapters.VipTypesAdapter;
import com.azoft.freeforlunch.utils.AnalyticsHelper;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectVipTypeDialogFragment extends BaseDialogFragment {

    @InjectSavedState
    private boolean mShowFreeWeek;

    @InjectSavedState
    private boolean mNotShowWeekItem;

    private List<String> mProducts;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setCancelable(true);
        // Must run before setValidPrices and the click listener, because both index into
        // mProducts.
        createProducts();
        final View root = View.inflate(getActivity(), R.layout.dialog_choose_vip, null);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list and the week
        // row may be removed below.
        final List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(mShowFreeWeek ? R.array.vip_types_with_free_week : R.array.vip_types)));
        // Prices are formatted before the week row is removed, so label i still lines up with
        // product i.
        setValidPrices(list);
        if (mNotShowWeekItem) {
            list.remove(0);
        }
        final ListView listView = (ListView) root.findViewById(R.id.lv_types);
        final VipTypesAdapter vipTypesAdapter = new VipTypesAdapter(getActivity(), list);
        listView.setAdapter(vipTypesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes up for the removed first row: with the week row hidden, position 0 is
                // product 1 (month) and position 2 is product 3 (year).
                final int value = mNotShowWeekItem ? position + 1 : position;
                // A non-null id starts the subscription for the current user's profile id and
                // closes the dialog; otherwise a toast is shown and the dialog stays open.
                if (getProductId(value) != null) {
                    AnalyticsHelper.trackSelectVipEvent(getActivity(), getProductId(value));
                    PurchaseManager.getInstance().subscription(
                            getActivity(),
                            new PurchaseEvent(UserPreferences.getUserProfile().getId(), getProductId(value),
                                    R.id.event_vip_subscription_successful));
                    dismiss();
                } else {
                    ((BaseActivity) getActivity()).showToast("You should add product Id in Google Developer Console");
                }
            }
        });
        root.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.setView(root).create();
    }

    private void createProducts() {
        mProducts = new ArrayList<>();
        mProducts.add(getString(R.string.purchase_subscription_vip_week));
        mProducts.add(getString(R.string.purchase_subscription_vip_month));
        mProducts.add(getString(R.string.purchase_subscription_vip_three_months));
        mProducts.add(getString(R.string.purchase_subscription_vip_year));
    }

    /**
     * Valid indexes are 0 to 3, as filled by createProducts; any other index makes List.get throw.
     */
    private String getProductId(int position) {
        return mProducts.get(position);
    }

    private void setValidPrices(List<String> list) {
        for (int i = 0; i < mProducts.size(); i++) {
            // In the free-week variant, label 0 is left as it is; every other label gets its
            // product's amount through String.format, e.g. label 2 receives the amount for the
            // three-month product.
            if (i != 0 || !mShowFreeWeek) {
                list.set(i, String.format(list.get(i), PurchaseManager.getInstance().getAmount(mProducts.get(i))));
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AnalyticsHelper.trackEvent(getActivity(), "cancel_get_vip");
    }

    /**
     * showFreeWeek picks the label array that has the free-week entry; notShowWeek hides the first
     * row and shifts click positions by one.
     */
    public static SelectVipTypeDialogFragment newInstance(boolean showFreeWeek, boolean notShowWeek) {
        final SelectVipTypeDialogFragment vipTypeDialogFragment = new SelectVipTypeDialogFragment();
        vipTypeDialogFragment.mShowFreeWeek = showFreeWeek;
        vipTypeDialogFragment.mNotShowWeekItem = notShowWeek;
        return vipTypeDialogFragment;
    }
}
