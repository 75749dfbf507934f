package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.azoft.freeforlunch.R;

/**
 * Holder for a tab's views; selection is shown only by text colour and the underline.
 */
public class TabItem {
    private final TextView mTextView;
    private final View mUnderlineView;
    private final View mTabParent;


    /**
     * Define tab.
     * Get TextView, underline view.
     * Set Title.
     *
     * @param tabParent  Parent view.
     * @param titleResId Id of title's resource.
     */
    public TabItem(@NonNull final View tabParent, @StringRes final int titleResId) {
        // tabParent must contain tv_tab_title and v_tab_underline; the title is set at once.
        mTextView = (TextView) tabParent.findViewById(R.id.tv_tab_title);
        mTextView.setText(titleResId);
        mUnderlineView = tabParent.findViewById(R.id.v_tab_underline);
        this.mTabParent = tabParent;
    }

    /**
     * Show Tab.
     */
    public void showTab(@NonNull final Context context) {
        mTextView.setTextColor(context.getResources().getColor(R.color.text_color_white));
        mUnderlineView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide Tab.
     */
    public void hideTab(@NonNull final Context context) {
        mTextView.setTextColor(context.getResources().getColor(R.color.text_color_white_transparent_half));
        // INVISIBLE rather than GONE keeps the underline's space, so the tab does not change
        // height when it is deselected.
        mUnderlineView.setVisibility(View.INVISIBLE);
    }

    /**
     * Get TextView of Tab.
     *
     * @return findViewById(R.id.tv_tab_title)
     */
    @Nullable
    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Get underline view of Tab.
     *
     * @return findViewById(R.id.v_tab_underline)
     */
    @Nullable
    public View getUnderlineView() {
        return mUnderlineView;
    }

    /**
     * Get Tab view.
     *
     * @return view.
     */
    @Nullable
    public View getTabParent() {
        return mTabParent;
    }
}
