/*
 * An EditText with only the constructor used when inflating from XML, so it behaves as a plain
 * EditText.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The profile form's text field.
 */
public class CustomEditText extends EditText {

    public CustomEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
