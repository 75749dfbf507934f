/*
 * One chat message decoded by Gson. It holds an id, creation time, status, text, the sender and
 * receiver user ids, and an attached file as a nested ServerFile.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerMessage implements Serializable {

    private static final long serialVersionUID = -3960090793143119956L;

    @SerializedName("id")
    private long mId;
    @SerializedName("create_date")
    private long mCreateDate;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("message_text")
    private String mMessageText;

    /**
     * Sender and receiver are kept as bare ids, not ServerUser objects, and a missing id reads as
     * 0.
     */
    @SerializedName("from_user_id")
    private long mFromUserId;
    @SerializedName("to_user_id")
    private long mToUserId;
    /**
     * Null when the message has no file key, so check it before reading its URL or size.
     */
    @SerializedName("file")
    private ServerFile mServerFile;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 用户id
     */
    public long getToUserId() {
        return mToUserId;
    }

    /**
     * 用户id
     */
    public long getFromUserId() {
        return mFromUserId;
    }

    /**
     * 创建日期
     */
    public long getCreateDate() {
        return mCreateDate;
    }

    /**
     * 留言短讯
     */
    public String getMessageText() {
        return mMessageText;
    }

    /**
     * 状态
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * 获取服务器中的文件
     */
    public ServerFile getServerFile() {
        return mServerFile;
    }
}
