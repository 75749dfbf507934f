/*
 * Search box built from an inflated layout. Typing reports each new query to an optional listener,
 * and the clear button is visible only while there is text. updateViewsVisibility expands or
 * collapses the search, can wipe the text, and drives the soft keyboard. Collapsing also reports a
 * null query to the listener, so listeners must accept null.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alexvasilkov.android.commons.texts.SimpleTextWatcher;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.utils.GeneralUtils;

public class CustomSearchView extends RelativeLayout {
    private final EditText mEditText;
    private OnChangeQueryListener mOnChangeQueryListener;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSearchView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_find_friend, this, true);
        final View clearButton = findViewById(R.id.iv_clear_id);
        mEditText = (EditText) findViewById(R.id.ac_search_text_id);
        // Clearing goes through setText, so the text watcher below fires, hides the button and
        // notifies the listener.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText(null);
            }
        });

        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mOnChangeQueryListener != null) {
                    mOnChangeQueryListener.onChangeQuery(s);
                }
                // INVISIBLE keeps the button's space in the layout, so the field doesn't shift
                // when the button appears.
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // No listener can be set yet, so at construction this call only hides the keyboard.
        updateViewsVisibility(false, false);
    }

    public final void updateViewsVisibility(final boolean expanded, boolean isClear) {
        if (isClear) {
            mEditText.setText(null);
        }
        setKeyBoardVisibility(expanded);
    }

    public void setHintSearchField(String hint) {
        mEditText.setHint(hint);
    }

    private void setKeyBoardVisibility(boolean visibility) {
        if (visibility) {
            // The request is posted to the view's queue, so the keyboard is shown after the
            // current call returns rather than at once.
            this.post(new Runnable() {
                @Override
                public void run() {
                    GeneralUtils.showSoftKeyboard(getContext(), mEditText);
                }
            });
        } else {
            // A null query marks the collapsed state, which differs from the empty Editable that
            // the watcher reports after clearing.
            if (mOnChangeQueryListener != null) {
                mOnChangeQueryListener.onChangeQuery(null);
            }
            GeneralUtils.hideSoftKeyboard(getContext(), mEditText);
        }
    }

    public void setOnChangeQueryListener(OnChangeQueryListener onChangeQueryListener) {
        mOnChangeQueryListener = onChangeQueryListener;
    }

    public interface OnChangeQueryListener {
        void onChangeQuery(Editable s);
    }
}
