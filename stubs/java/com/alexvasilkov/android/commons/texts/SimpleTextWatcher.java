/*
 * Stand-in for android-commons (com.alexvasilkov.android.commons), which no registry serves: a
 * TextWatcher whose methods do nothing until overridden.
 */
package com.alexvasilkov.android.commons.texts;

import android.text.Editable;
import android.text.TextWatcher;

public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
