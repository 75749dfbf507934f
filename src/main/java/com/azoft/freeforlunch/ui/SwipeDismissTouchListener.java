/*
 * Tracks one touch sequence at a time on a RecyclerView. On down it picks the row under the finger
 * if the callbacks allow; on move it shifts that row once past the touch slop; on up it animates
 * the row off the side and calls onDismiss, or slides it back. reset clears the per-gesture fields
 * after each up or cancel. mPaused is shared with the scroll listener and blocks new swipes while
 * the list is dragged.
 */
package com.azoft.freeforlunch.ui;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe a row of a RecyclerView sideways to dismiss it: a row dragged past half its width, or
 * flung, slides out and is reported to the callbacks; otherwise it slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per touch-down with the row's adapter position; onDismiss gets a
     * one-element array holding the position recorded at touch-down.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView mRecyclerView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final long mAnimationTime;
    private float mDownX;
    private boolean mSwiping;
    private boolean mPaused;
    private View mDownView;
    private int mDownPosition = RecyclerView.NO_POSITION;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(final RecyclerView recyclerView, final DismissCallbacks callbacks) {
        final ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the system minimum, so 50 px/s becomes 800 px/s,
        // and only a fast flick dismisses a row moved less than half its width.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mAnimationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRecyclerView = recyclerView;
        mCallbacks = callbacks;
    }

    /**
     * A listener that stops swipes while the list scrolls; the caller may set it on the list.
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Only the DRAGGING state pauses; IDLE and SETTLING both clear the flag.
                mPaused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPaused) {
                    return false;
                }
                // Down returns false so the RecyclerView still gets the gesture. A velocity
                // tracker starts only for a row that may be dismissed, and a null tracker later
                // means no swipe is in progress.
                mDownView = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                if (mDownView != null) {
                    mDownPosition = mRecyclerView.getChildAdapterPosition(mDownView);
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mDownX = event.getRawX();
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null || mPaused) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                final float deltaX = event.getRawX() - mDownX;
                // Once past the slop, the swipe stays on for the rest of the gesture; disallowing
                // intercept keeps the list from taking the touch over as a scroll.
                if (Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                // Units of 1000 give velocity in pixels per second, the same unit as the fling
                // threshold.
                mVelocityTracker.computeCurrentVelocity(1000);
                final float movedX = event.getRawX() - mDownX;
                final float velocityX = mVelocityTracker.getXVelocity();
                // Besides an active swipe, && binds tighter than ||, so a fling counts only when
                // it is fast enough and moves the same way as the drag. A 1000 px row is dismissed
                // once moved over 500 px, at any speed.
                final boolean dismiss = mSwiping && (Math.abs(movedX) > mDownView.getWidth() / 2f
                        || Math.abs(velocityX) >= mMinFlingVelocity && Math.signum(velocityX) == Math.signum(movedX));
                // Copied to locals because reset below clears the fields before the animation
                // ends.
                final View downView = mDownView;
                final int position = mDownPosition;
                if (dismiss) {
                    downView.animate().translationX(movedX > 0 ? downView.getWidth() : -downView.getWidth())
                            .setDuration(mAnimationTime).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The row goes back to zero offset before onDismiss, so its
                                    // view is not left shifted off the side.
                                    downView.setTranslationX(0);
                                    mCallbacks.onDismiss(mRecyclerView, new int[]{position});
                                }
                            });
                } else if (mSwiping) {
                    downView.animate().translationX(0).setDuration(mAnimationTime);
                }
                reset();
                return dismiss;
            case MotionEvent.ACTION_CANCEL:
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).setDuration(mAnimationTime);
                }
                reset();
                return false;
            default:
                return false;
        }
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = RecyclerView.NO_POSITION;
        mSwiping = false;
    }
}
