/*
 * One page of the user's chats, with the server's total chat count and the page limit.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerChat;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetChatsResponse extends BaseResponse {

    private static final long serialVersionUID = 5507115110709773053L;

    /**
     * Maps "total_count", which is the total number of chats, not the size of mServerChats.
     */
    @SerializedName ("total_count")
    private int mCountChats;

    @SerializedName ("limit")
    private int mLimitChats;

    @SerializedName ("chats")
    private List<ServerChat> mServerChats;

    public int getCountChats() {
        return mCountChats;
    }

    public int getLimitChats() {
        return mLimitChats;
    }

    /**
     * Returns null when the reply has no "chats" key.
     */
    public List<ServerChat> getServerChats() {
        return mServerChats;
    }
}
