/*
 * History of messages for one event. It gives the event id, the total number of messages, a user
 * object and the message list.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerMessage;
import com.azoft.freeforlunch.server.data.ServerUser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryMessagesResponse extends BaseResponse {

    private static final long serialVersionUID = 9193796833439368098L;

    @SerializedName ("event_id")
    private long mEventId;

    /**
     * Counts all messages in the history and can be larger than the returned list.
     */
    @SerializedName ("total_count")
    private long mTotalCount;

    /**
     * Maps the "user" key. It is null if the reply has no user object.
     */
    @SerializedName ("user")
    private ServerUser mServerUser;

    @SerializedName ("messages")
    private List<ServerMessage> mMessages;

    public long getEventId() {
        return mEventId;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    public ServerUser getServerUser() {
        return mServerUser;
    }

    /**
     * Returns null when the "messages" key is missing.
     */
    public List<ServerMessage> getMessages() {
        return mMessages;
    }
}
