/*
 * Adds a gap of 8 dp to the right of every item except the last in a horizontal row; the gap is
 * converted to pixels once, so at density 3.0 it is 24 px.
 */
package com.azoft.freeforlunch.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The space between the items of a horizontal rows of gifts.
 */
public class GiftsDecorator extends RecyclerView.ItemDecoration {

    private static final int SPACE_DP = 8;

    private final int mSpace;

    public GiftsDecorator(final Context context) {
        mSpace = Math.round(SPACE_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // The item at itemCount - 1 is left without an offset, so the row ends flush.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
