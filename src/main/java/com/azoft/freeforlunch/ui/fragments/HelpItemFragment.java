/*
 * Shows one help page by filling a title, subtitle and image from the string and drawable resource
 * ids held by a help item.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.HelpItem;
import com.mig35.injectorlib.utils.inject.InjectSavedState;

public class HelpItemFragment extends BaseAuthFragment {

    @SuppressWarnings ("FieldCanBeLocal")
    @InjectSavedState
    private HelpItem mHelpItem;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_help_item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(mHelpItem.getTitleStringResId()));
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(getString(mHelpItem.getSubTitleStringResId()));
        ((ImageView) view.findViewById(R.id.iv_content)).setImageResource(mHelpItem.getDrawableResId());
    }

    public static HelpItemFragment newInstance(final HelpItem helpItem) {
        final HelpItemFragment fragment = new HelpItemFragment();
        fragment.mHelpItem = helpItem;
        return fragment;
    }
}
