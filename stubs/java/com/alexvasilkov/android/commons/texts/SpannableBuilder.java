/*
 * Stand-in for android-commons (com.alexvasilkov.android.commons), which no registry serves:
 * builds styled text piece by piece. The style set with createStyle()...apply() holds for the
 * pieces appended after it; a piece appended with a click object is clickable and reports that
 * object to the listener.
 */
package com.alexvasilkov.android.commons.texts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

public class SpannableBuilder {

    public interface OnSpanClickListener {
        void onSpanClicked(Object clickObject);
    }

    public class Style {
        private Integer mColor;
        private Typeface mFont;

        public Style setColor(final int color) {
            mColor = color;
            return this;
        }

        public Style setFont(final Typeface font) {
            mFont = font;
            return this;
        }

        public SpannableBuilder apply() {
            mStyle = this;
            return SpannableBuilder.this;
        }
    }

    private final SpannableStringBuilder mText = new SpannableStringBuilder();
    private final OnSpanClickListener mListener;
    private Style mStyle = new Style();

    public SpannableBuilder(final Context context, final OnSpanClickListener listener) {
        mListener = listener;
    }

    public Style createStyle() {
        return new Style();
    }

    public SpannableBuilder append(final CharSequence text) {
        return append(text, null);
    }

    public SpannableBuilder append(final CharSequence text, final Object clickObject) {
        final int start = mText.length();
        mText.append(text);
        final int end = mText.length();
        final Style style = mStyle;
        if (style.mColor != null) {
            mText.setSpan(new ForegroundColorSpan(style.mColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.mFont != null) {
            mText.setSpan(new TypefaceSpan(style.mFont), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickObject != null && mListener != null) {
            mText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    mListener.onSpanClicked(clickObject);
                }

                @Override
                public void updateDrawState(final TextPaint paint) {
                    if (style.mColor != null) {
                        paint.setColor(style.mColor);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        return mText;
    }
}
