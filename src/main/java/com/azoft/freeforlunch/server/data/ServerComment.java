/*
 * One comment on a post, decoded by Gson. It holds an id, text, creation time, status string and
 * the author as a nested ServerUser; ServerPost keeps a list of these.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerComment implements Serializable {

    private static final long serialVersionUID = 8683778479031607903L;

    @SerializedName("id")
    private long mId;
    @SerializedName("text")
    private String mText;
    /**
     * Primitive long, so a missing create_date decodes to 0 rather than null.
     */
    @SerializedName("create_date")
    private long mCreateDate;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("user")
    private ServerUser mServerUser;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 文字
     */
    public String getText() {
        return mText;
    }

    /**
     * 创建日期
     */
    public long getCreateDate() {
        return mCreateDate;
    }

    /**
     * 状态
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * 服务器用户
     */
    public ServerUser getServerUser() {
        return mServerUser;
    }
}
