/*
 * Turns touches on a RecyclerView into item clicks without consuming them. onInterceptTouchEvent
 * finds the row under each event and feeds the event to a GestureDetector. That detector's
 * single-tap-up callback returns true, so only the up event of a tap reports the row, its adapter
 * position and the list to the listener.
 */
package com.azoft.freeforlunch.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a row of a RecyclerView with the row's adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, RecyclerView recyclerView);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(final Context context, final OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true for the up event
                // that ends a tap, which is the one moment a click is reported.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent e) {
        final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, recyclerView.getChildAdapterPosition(child), recyclerView);
        }
        // Always false, so the list keeps scrolling and the rows still get their own touches.
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }
}
