/*
 * Reply that gives three unread-news counters: one for events, one for friends and one for chats.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class GetCounterResponse extends BaseResponse {

    private static final long serialVersionUID = 395664606525888479L;
    /**
     * Each counter stays 0 when its key is missing from the JSON, so a missing key reads the same
     * as having nothing new.
     */
    @SerializedName ("event_news")
    private int mEventNews;
    @SerializedName ("friend_news")
    private int mFriendNews;
    @SerializedName ("chat_news")
    private int mChatNews;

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
