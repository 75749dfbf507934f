/*
 * Centers the first child, which must be a TextView, horizontally on the whole screen rather than
 * within this layout's own bounds. If the title is wider than this view, or centering would need a
 * negative margin, the margin falls back to 0.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ActionBarTitleView extends FrameLayout {

    /**
     * Refilled by getLocationInWindow on each measure, so no new array is allocated.
     */
    private final int[] mLocationOnWindow = new int[2];
    private final Point mDisplaySize = new Point();

    public ActionBarTitleView(Context context) {
        super(context);
        init(context);
    }

    public ActionBarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display size is read only once, here, so later size changes don't reach this
        // instance.
        wm.getDefaultDisplay().getSize(mDisplaySize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // center the title relative to the screen rather than to this view
        getLocationInWindow(mLocationOnWindow);

        final TextView titleView = (TextView) getChildAt(0);
        final FrameLayout.LayoutParams lp = (LayoutParams) titleView.getLayoutParams();

        // Example: a screen 1080 wide, a title 200 wide and this view starting at x 150 give 540 -
        // 100 - 150 = 290.
        int newLeftMargin = mDisplaySize.x / 2 - titleView.getMeasuredWidth() / 2 - mLocationOnWindow[0];
        if (getMeasuredWidth() < titleView.getMeasuredWidth() || newLeftMargin < 0) {
            newLeftMargin = 0;
        }
        // A second measure runs only when the margin actually changed, so the layout settles after
        // at most one extra pass.
        if (newLeftMargin != lp.leftMargin) {
            // need remeasure
            lp.leftMargin = newLeftMargin;
            titleView.setLayoutParams(lp);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
