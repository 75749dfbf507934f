/*
 * Shows the label behind a swiped chat row, switching between a remove chat text aligned left and
 * a black list text aligned right. Both texts load once at construction; each setter changes text
 * and gravity only when the type actually changes.
 */
package com.azoft.freeforlunch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.azoft.freeforlunch.R;

public class SwipedForChatTextView extends TextView {

    private static final int REMOVE_CHAT = 1;
    private static final int BLACK_LIST = 2;
    private String mRemoveChatText;
    private String mBlackListText;
    /**
     * Starts at 0, which matches neither type, so the first call of either setter always applies
     * its text and gravity.
     */
    private int mType;

    public SwipedForChatTextView(final Context context) {
        super(context);
        init(context);
    }

    public SwipedForChatTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipedForChatTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        mRemoveChatText = context.getString(R.string.text_swiped_remove_chat);
        mBlackListText = context.getString(R.string.text_swiped_black_list);
    }

    public void setRemoveChatType() {
        // Repeated calls while already in this mode skip setText and setGravity, avoiding needless
        // relayout.
        if (mType != REMOVE_CHAT) {
            mType = REMOVE_CHAT;
            setText(mRemoveChatText);
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    public void setBlackListType() {
        if (mType != BLACK_LIST) {
            mType = BLACK_LIST;
            setText(mBlackListText);
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

}
