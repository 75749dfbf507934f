/*
 * Controls an already inflated bar with three tabs and a title; it is not a View itself. Each tab
 * click goes to an optional OnTabsClickListener together with the TabType fixed at construction,
 * so one listener can serve several bars. selectTab keeps at most one tab highlighted: it
 * remembers the last tab it selected and restores that tab before marking the new one.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.azoft.freeforlunch.R;

public class GreenTabsView {
    private final TextView mLeft;
    private final TextView mCenter;
    private final TextView mRight;
    private final TextView mTitle;
    /**
     * Sent back with every click, so listeners can tell which bar was tapped.
     */
    private final TabType mTabType;
    /**
     * Null until the first selectTab call, so that call has no earlier tab to reset.
     */
    private TextView selectedTab;
    private OnTabsClickListener mOnTabsClickListener;

    public GreenTabsView(View tabs, TabType tabType) {
        mTabType = tabType;
        mLeft = (TextView) tabs.findViewById(R.id.tv_tab_left);
        mCenter = (TextView) tabs.findViewById(R.id.tv_tab_center);
        mRight = (TextView) tabs.findViewById(R.id.tv_tab_right);
        mTitle = (TextView) tabs.findViewById(R.id.tv_tabs_title);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTabsClickListener != null) {
                    mOnTabsClickListener.onLeftTabClick(mTabType);
                }
            }
        });
        mCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTabsClickListener != null) {
                    mOnTabsClickListener.onCenterTabClick(mTabType);
                }
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTabsClickListener != null) {
                    mOnTabsClickListener.onRightTabClick(mTabType);
                }
            }
        });
    }


    public void setTexts(String title, String left, String center, String right) {
        // A null title hides the title view; a non-null title only sets the text and leaves the
        // visibility unchanged.
        if (title == null) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
        }
        mLeft.setText(left);
        mCenter.setText(center);
        mRight.setText(right);
    }

    public void selectTab(Context context, TabSelected tabSelected) {
        // The previous tab goes back to the accent color before the new tab turns white.
        if (selectedTab != null) {
            selectedTab.setSelected(false);
            selectedTab.setTextColor(context.getResources().getColor(R.color.free4lunchColorAccent));
        }
        // A null tabSelected throws a NullPointerException here, because the switch reads the
        // enum.
        switch (tabSelected) {
            case LEFT:
                mLeft.setSelected(true);
                // 0xffffffff is opaque white in ARGB; the same value is used for every selected
                // tab.
                mLeft.setTextColor(0xffffffff);
                selectedTab = mLeft;
                break;
            case CENTER:
                mCenter.setSelected(true);
                mCenter.setTextColor(0xffffffff);
                selectedTab = mCenter;
                break;
            case RIGHT:
                mRight.setSelected(true);
                mRight.setTextColor(0xffffffff);
                selectedTab = mRight;
                break;
        }
    }

    public void setOnTabsClickListener(OnTabsClickListener onTabsClickListener) {
        mOnTabsClickListener = onTabsClickListener;
    }

    public enum TabSelected {
        LEFT,
        CENTER,
        RIGHT,
        ;
    }

    public enum TabType {
        PEOPLE,
        GENDER

    }

    public interface OnTabsClickListener {
        void onLeftTabClick(TabType tabType);

        void onCenterTabClick(TabType tabType);

        void onRightTabClick(TabType tabType);
    }

}
