/*
 * Bar showing how many items are marked for removal, with a delete button that notifies an
 * optional OnDeleteLunchListener. The count text is built from the R.string.text_remove_template
 * format and starts at 0.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azoft.freeforlunch.R;

public class DeleteLunchView extends RelativeLayout {
    private final TextView mTextView;
    private OnDeleteLunchListener mOnDeleteLunchListener;

    public DeleteLunchView(Context context) {
        this(context, null);
    }

    public DeleteLunchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteLunchView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_delete_lunch, this, true);
        final View clearButton = findViewById(R.id.iv_delete_id);
        mTextView = (TextView) findViewById(R.id.ac_search_text_id);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (mOnDeleteLunchListener != null) {
                    mOnDeleteLunchListener.onDeleteLunch();
                }
            }
        });

        updateCounter(0);
    }

    /**
     * The counter is passed into the template as a format argument; callers supply the new total,
     * because nothing is accumulated here.
     */
    public void updateCounter(int counter) {
        mTextView.setText(getContext().getString(R.string.text_remove_template, counter));
    }

    public void setOnDeleteLunchListener(OnDeleteLunchListener onDeleteLunchListener) {
        mOnDeleteLunchListener = onDeleteLunchListener;
    }


    public interface OnDeleteLunchListener {
        void onDeleteLunch();
    }
}
