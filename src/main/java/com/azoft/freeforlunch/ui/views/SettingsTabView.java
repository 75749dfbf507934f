/*
 * Drives an inflated three-tab selector for one settings type without being a View itself. The
 * three visibility values map to the left, centre and right tabs: PUBLIC to left, FOR_FRIENDS to
 * centre, NONE to right. The selected tab is marked selected and drawn white. A tab click reaches
 * the listener, with the settings type given at construction, only when that tab is not already
 * selected, so the caller decides whether to call selectTab afterwards.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.VisibilityParams;
import com.azoft.freeforlunch.ui.fragments.SettingsFragment;

public class SettingsTabView {

    @NonNull
    private final SettingsFragment.TypeSettings mTypeSettings;
    @NonNull
    private final TextView mLeft;
    @NonNull
    private final TextView mCenter;
    @NonNull
    private final TextView mRight;
    @NonNull
    private final TextView mTitle;
    /**
     * The tab last marked by changeStateTab; null until initStateTabs or selectTab runs, so every
     * tab counts as unselected for clicks.
     */
    private TextView mSelectedTab;
    @NonNull
    private View mMainContainer;

    private OnTabsClickListener mOnTabsClickListener;

    public SettingsTabView(@NonNull final View tabs, @NonNull final SettingsFragment.TypeSettings typeSettings) {
        mMainContainer = tabs;
        mTypeSettings = typeSettings;
        mLeft = (TextView) tabs.findViewById(R.id.tv_tab_left);
        mCenter = (TextView) tabs.findViewById(R.id.tv_tab_center);
        mRight = (TextView) tabs.findViewById(R.id.tv_tab_right);
        mTitle = (TextView) tabs.findViewById(R.id.tv_tabs_title);

        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicks on the tab already selected, or with no listener set, are ignored.
                if (mOnTabsClickListener != null && view != mSelectedTab) {
                    mOnTabsClickListener.onLeftTabClick(mTypeSettings);
                }
            }
        });
        mCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mOnTabsClickListener != null && view != mSelectedTab) {
                    mOnTabsClickListener.onCenterTabClick(mTypeSettings);
                }
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mOnTabsClickListener != null && view != mSelectedTab) {
                    mOnTabsClickListener.onRightTabClick(mTypeSettings);
                }
            }
        });
    }

    public void setTexts(final String title, final String left, final String center, final String right) {
        mTitle.setText(title);
        mLeft.setText(left);
        mCenter.setText(center);
        mRight.setText(right);
    }

    public void selectTab(final Context context, final VisibilityParams tabSelected) {
        // The previous tab is unselected and given the accent color before the new one is marked.
        if (mSelectedTab != null) {
            mSelectedTab.setSelected(false);
            mSelectedTab.setTextColor(context.getResources().getColor(R.color.free4lunchColorAccent));
        }
        // Only PUBLIC, FOR_FRIENDS and NONE have tabs; any other value leaves the old tab
        // unselected and mSelectedTab pointing at it.
        switch (tabSelected) {
            case PUBLIC:
                changeStateTab(mLeft);
                break;
            case FOR_FRIENDS:
                changeStateTab(mCenter);
                break;
            case NONE:
                changeStateTab(mRight);
                break;
        }
    }

    /**
     * Set selected to  TextView;
     *
     * @param view TextView
     */
    private void changeStateTab(final TextView view) {
        view.setSelected(true);
        view.setTextColor(Color.WHITE);
        // Becoming mSelectedTab also makes this tab ignore its own clicks.
        mSelectedTab = view;
    }

    public void initStateTabs(@NonNull final VisibilityParams init) {
        // Unlike selectTab, this does not reset any tab that was selected before.
        switch (init) {
            case PUBLIC:
                changeStateTab(mLeft);
                break;
            case FOR_FRIENDS:
                changeStateTab(mCenter);
                break;
            case NONE:
                changeStateTab(mRight);
                break;
        }
    }

    /**
     * The title and container are not affected, only the three tab texts.
     */
    public void setEnabled(final boolean enabled) {
        mLeft.setEnabled(enabled);
        mCenter.setEnabled(enabled);
        mRight.setEnabled(enabled);
    }

    public void setOnTabsClickListener(final OnTabsClickListener onTabsClickListener) {
        this.mOnTabsClickListener = onTabsClickListener;
    }

    public void setVisibility(final boolean visibility) {
        mMainContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public interface OnTabsClickListener {
        void onLeftTabClick(SettingsFragment.TypeSettings typeSettings);

        void onCenterTabClick(SettingsFragment.TypeSettings typeSettings);

        void onRightTabClick(SettingsFragment.TypeSettings typeSettings);
    }
}
