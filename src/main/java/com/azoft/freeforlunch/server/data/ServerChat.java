/*
 * Read-only summary of one chat, filled by Gson. It holds the unread count, the time and text of
 * the last message, and the other side as a nested ServerChatParticipant.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerChat implements Serializable {

    private static final long serialVersionUID = 2357901796405515410L;

    @SerializedName("new_messages_count")
    private int mCountNewMessages;
    /**
     * Boxed Long, so a chat whose last_date is absent or null keeps null here; unboxing it
     * unchecked throws NullPointerException.
     */
    @SerializedName("last_date")
    private Long mLastDate;
    @SerializedName("last_message")
    private String mLastMessage;
    @SerializedName("participant")
    private ServerChatParticipant mChatParticipant;

    /**
     * 新消息计数
     */
    public int getCountNewMessages() {
        return mCountNewMessages;
    }

    /**
     * 最后日期
     */
    public Long getLastDate() {
        return mLastDate;
    }

    /**
     * 上一条消息
     */
    public String getLastMessage() {
        return mLastMessage;
    }

    /**
     * 聊天参与者
     */
    public ServerChatParticipant getChatParticipant() {
        return mChatParticipant;
    }
}
