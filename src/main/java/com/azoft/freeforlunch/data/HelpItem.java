/*
 * Lists the help screens, with each constant tying one image to a title and a subtitle string
 * resource. Callers read the three resource ids through the getters.
 */
package com.azoft.freeforlunch.data;

import com.azoft.freeforlunch.R;

public enum HelpItem {

    /**
     * values() returns the constants in this declared order; since no THREE is declared, ordinal 2
     * is FOUR.
     */
    ONE(R.drawable.help_1, R.string.help_title_one, R.string.help_subtitle_one),
    TWO(R.drawable.help_2, R.string.help_title_two, R.string.help_subtitle_two),
    FOUR(R.drawable.help_4, R.string.help_title_four, R.string.help_subtitle_four),
    FIVE(R.drawable.help_5, R.string.help_title_five, R.string.help_subtitle_five),
    SIX(R.drawable.help_6, R.string.help_title_six, R.string.help_subtitle_six),
    SEVEN(R.drawable.help_7, R.string.help_title_seven, R.string.help_subtitle_seven);

    /**
     * These are Android resource ids fixed per constant at compile time, not indexes.
     */
    final int mDrawableResId;
    final int mTitleStringResId;
    final int mSubTitleStringResId;

    HelpItem(int drawableResId, int titleStringResId, int subTitleStringResId) {
        mDrawableResId = drawableResId;
        mTitleStringResId = titleStringResId;
        mSubTitleStringResId = subTitleStringResId;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public int getTitleStringResId() {
        return mTitleStringResId;
    }

    public int getSubTitleStringResId() {
        return mSubTitleStringResId;
    }
}
