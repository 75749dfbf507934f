package com.azoft.freeforlunch.data;

import java.io.Serializable;

/**
 * Counts of what is new since the last look: lunch events, friend requests and chat messages.
 */
public class CounterResult implements Serializable {

    private static final long serialVersionUID = 873075132286666863L;

    private int mEventNews;
    private int mFriendNews;
    private int mChatNews;

    public CounterResult() {
    }

    public CounterResult(final int eventNews, final int friendNews, final int chatNews) {
        mEventNews = eventNews;
        mFriendNews = friendNews;
        mChatNews = chatNews;
    }

    public int getEventNews() {
        return mEventNews;
    }

    public int getFriendNews() {
        return mFriendNews;
    }

    public int getChatNews() {
        return mChatNews;
    }
}
