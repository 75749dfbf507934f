/*
 * Draws the theme's list divider between the rows of a vertical RecyclerView. getItemOffsets
 * reserves the divider's intrinsic height above the first row and below the other rows. onDraw
 * paints the drawable into that reserved space for each child on screen, spanning the width inside
 * the padding. Both methods use the same position rules, so each divider that is drawn has room
 * made for it.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line between the rows of a vertical list, and optionally above the first and below the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(final Context context, final AttributeSet attrs, final boolean showFirstDivider,
                                 final boolean showLastDivider) {
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        // Read from the theme's android:listDivider; when the theme supplies none, both methods
        // return without doing anything.
        mDivider = a.getDrawable(0);
        a.recycle();
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        final int position = parent.getChildAdapterPosition(view);
        // Only the first row can get space on top, and only when mShowFirstDivider is set.
        if (position == 0 && mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // Every row except the last gets space below it, and the last one gets it only with
        // mShowLastDivider; for 3 items, positions 0 and 1 get a bottom divider, and position 2
        // gets one only when the flag is set.
        if (position < state.getItemCount() - 1 || mShowLastDivider) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Dividers span the width inside the list's left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == 0 && mShowFirstDivider) {
                // The top divider fills the offset just above the first row, ending at that row's
                // top edge.
                final int bottom = child.getTop();
                mDivider.setBounds(left, bottom - mDivider.getIntrinsicHeight(), right, bottom);
                mDivider.draw(canvas);
            }
            if (position < state.getItemCount() - 1 || mShowLastDivider) {
                // The divider starts at the child's bottom edge, which is where getItemOffsets
                // placed the reserved space.
                final int top = child.getBottom();
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(canvas);
            }
        }
    }
}
