/*
 * Carries one pending request decoded by Gson from the keys request_id, create_date and user, with
 * the user held as a nested ServerUser. Unlike most of these models it has a setter for every
 * field, so code can also fill or change one in memory.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PendingRequest implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes copies serialized earlier fail to load.
     */
    private static final long serialVersionUID = 4180441010484264910L;
    @SerializedName("request_id")
    private long mRequestId;
    @SerializedName("create_date")
    private long mCreateDate;
    @SerializedName("user")
    private ServerUser mServerUser;

    /**
     * 请求id
     */
    public long getRequestId() {
        return mRequestId;
    }

    /**
     * 创建日期
     */
    public long getCreateDate() {
        return mCreateDate;
    }

    /**
     * 服务器用户
     */
    public ServerUser getServerUser() {
        return mServerUser;
    }

    /**
     * 创建日期
     */
    public void setCreateDate(long createDate) {
        mCreateDate = createDate;
    }

    /**
     * 请求id
     */
    public void setRequestId(long requestId) {
        mRequestId = requestId;
    }

    /**
    *设置服务器用户
     */
    public void setServerUser(ServerUser serverUser) {
        mServerUser = serverUser;
    }
}
