package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager class extending the support view pager whose paging can be switched off.<br/>
 * It overrides {@link ViewPager#onTouchEvent(android.view.MotionEvent)} and
 * {@link ViewPager#onInterceptTouchEvent(android.view.MotionEvent)} in order to wrap the touch event processing
 */
public class GalleryViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager swipes normally until setEnabledPaging(false) is called.
     */
    private boolean mEnabledPaging = true;

    /**
     * Constructor for use in programmatic context.
     *
     * @param context context of the application in which the view pager lives
     */
    public GalleryViewPager(Context context) {
        super(context);
    }

    /**
     * Constructor for use in xml context.
     *
     * @param context context of the application in which the view pager lives
     * @param attrs   attributes of the parsed tag from the xml context
     */
    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the event, if the flag {@link #mEnabledPaging} is set to false<br/>
     * Calls the super class implementation, if the flag {@link #mEnabledPaging} is set to true.<br/>
     * Handles any IllegalArgumentException from the {@link ViewPager#onTouchEvent(android.view.MotionEvent)} processing.
     *
     * @param ev motion event to work with
     * @return the super class result, or false if paging is disabled or an IllegalArgumentException was thrown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mEnabledPaging) {
            try {
                // If super throws, result stays false and the event is reported as unhandled.
                result = super.onTouchEvent(ev);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    /**
     * Ignores the event, if the flag {@link #mEnabledPaging} is set to false<br/>
     * Calls the super class implementation, if the flag {@link #mEnabledPaging} is set to true.<br/>
     * Handles any IllegalArgumentException from the
     * {@link ViewPager#onInterceptTouchEvent(android.view.MotionEvent)} processing.
     *
     * @param ev motion event to work with
     * @return the super class result, or false if paging is disabled or an IllegalArgumentException was thrown.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (mEnabledPaging) {
            try {
                // Returning false while disabled means the pager never steals the gesture from its
                // children.
                result = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    /**
     * Only touch handling is gated; setCurrentItem still changes pages.
     */
    public void setEnabledPaging(boolean enabledPaging) {
        mEnabledPaging = enabledPaging;
    }
}
