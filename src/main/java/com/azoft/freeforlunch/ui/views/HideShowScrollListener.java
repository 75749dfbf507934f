/*
 * Scroll listener that calls onHide when the list moves down past a threshold, and onShow when it
 * moves back up past it or reaches the top. mScrolledDistance adds up dy only in the direction
 * that would change mVisible, and it resets each time the state flips.
 */
package com.azoft.freeforlunch.ui.views;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide when the list has scrolled down far enough, and onShow when it has scrolled up far
 * enough or reached its top.
 */
public abstract class HideShowScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 20;

    private int mScrolledDistance;
    private boolean mVisible = true;

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // At the top of the list the view is always shown and the sum is cleared.
        if (!recyclerView.canScrollVertically(-1)) {
            if (!mVisible) {
                onShow();
                mVisible = true;
            }
            mScrolledDistance = 0;
            return;
        }
        // The check runs before the add, so with dy 15 then 10 the sum reaches 25 and onHide fires
        // on the next scroll event, since 25 > 20.
        if (mVisible && mScrolledDistance > THRESHOLD) {
            onHide();
            mVisible = false;
            mScrolledDistance = 0;
        } else if (!mVisible && mScrolledDistance < -THRESHOLD) {
            onShow();
            mVisible = true;
            mScrolledDistance = 0;
        }
        // Movement that agrees with the current state, such as scrolling up while already shown,
        // is not counted.
        if (mVisible && dy > 0 || !mVisible && dy < 0) {
            mScrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
