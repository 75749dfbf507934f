/*
 * Swipe rules for the chat list. Rows can't be dragged, only swiped to either side, and a finished
 * swipe is passed to OnItemSwipe together with its direction. While a row is being swiped,
 * onChildDraw moves one shared background view behind it and matches its height and top. It also
 * sets the background's type and text side from the swipe direction before the default drawing
 * moves the row.
 */
package com.azoft.freeforlunch.ui.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.SwipeRemoveItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.azoft.freeforlunch.ui.views.SwipedForChatTextView;

/**
 * Swipe callback for chat rows: every row can be swiped either way. The shared background behind
 * the row says what the swipe does: to the start it blocks the user, to the end it removes the chat.
 */
public class ExtendedItemTouchHelperCallback extends SwipeRemoveItemTouchHelper.Callback {

    private final OnItemSwipe mOnItemSwipe;
    private final SwipedForChatTextView mBackground;

    public ExtendedItemTouchHelperCallback(final OnItemSwipe onItemSwipe, final SwipedForChatTextView background) {
        mOnItemSwipe = onItemSwipe;
        mBackground = background;
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // No drag directions and both swipe directions, for every row.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
        // Rows never change places.
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        mOnItemSwipe.onSwiped(viewHolder, direction);
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX,
                            final float dY, final int actionState, final boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final View view = viewHolder.itemView;
            // The layout params change only when the heights differ, which avoids a new layout
            // pass on every frame; the cast requires the background to sit inside a FrameLayout.
            if (mBackground.getHeight() != view.getHeight()) {
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackground.getLayoutParams();
                lp.height = view.getHeight();
                mBackground.setLayoutParams(lp);
            }
            // Moved to the swiped row's top on each frame, so one background view serves whichever
            // row is being swiped.
            mBackground.setY(view.getTop());
            mBackground.setVisibility(View.VISIBLE);
            // A positive dX, a swipe to the right, shows the remove-chat type with its content on
            // the left, where the row uncovers; zero or a negative dX shows the blacklist type on
            // the right.
            if (dX > 0) {
                mBackground.setRemoveChatType();
                mBackground.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                mBackground.setBlackListType();
                mBackground.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
        // Always called, so the row itself is still moved by the default drawing.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
