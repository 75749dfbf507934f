/*
 * Receives a swiped row together with its swipe direction.
 */
package com.azoft.freeforlunch.ui.helper;

import android.support.v7.widget.RecyclerView;

public interface OnItemSwipe {
    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
}
