/*
 * Limits swiping of comment rows in a RecyclerView to the comments a user may remove, and draws a
 * label behind a row while it slides. getMovementFlags decides for each row whether swiping is
 * allowed. onSwiped hands the finished swipe to the OnItemSwipe given at construction. onChildDraw
 * sizes and moves the shared background TextView so it sits under the row being swiped. Dragging
 * to reorder is never enabled.
 */
package com.azoft.freeforlunch.ui.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.SwipeRemoveItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.azoft.freeforlunch.ui.adapters.CommentsAdapter;

public class CommentsItemTouchHelperCallback extends SwipeRemoveItemTouchHelper.Callback {

    /**
     * Compared with the author id of each comment; when mOwner is true this comparison is skipped
     * by the short-circuit.
     */
    final long mUserId;
    final OnItemSwipe mOnItemSwipe;
    final boolean mOwner;
    /**
     * One view is reused for every swiped row; it must sit in a FrameLayout, because onChildDraw
     * casts its layout params to FrameLayout.LayoutParams.
     */
    private final TextView mBackground;

    public CommentsItemTouchHelperCallback(final long userId, final OnItemSwipe onItemSwipe, final TextView background, final boolean owner) {
        mUserId = userId;
        mOnItemSwipe = onItemSwipe;
        mBackground = background;
        mOwner = owner;
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Swiping both ways is allowed if mOwner is set or the row's comment belongs to mUserId;
        // otherwise 0 disables every gesture on that row. Drag flags are always 0. The adapter
        // must be a CommentsAdapter or the cast fails.
        return mOwner || (mUserId == ((CommentsAdapter) recyclerView.getAdapter()).getUserIdFromComment(viewHolder.getAdapterPosition())) ? makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END) : 0;
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        mOnItemSwipe.onSwiped(viewHolder, direction);
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final View view = viewHolder.itemView;
            // draw background with correct height
            if (mBackground.getHeight() != view.getHeight()) {
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackground.getLayoutParams();
                lp.height = view.getHeight();
                mBackground.setLayoutParams(lp);
            }

            // show it at the top of comment
            mBackground.setY(view.getTop());
            mBackground.setVisibility(View.VISIBLE);

            // draw vertically centered text in the proper direction
            if (dX > 0) {
                mBackground.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                mBackground.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
