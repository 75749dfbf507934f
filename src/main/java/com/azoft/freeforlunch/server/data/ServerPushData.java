/*
 * Payload of a push notification decoded by Gson. It holds its id, a user id, an event id, a type
 * string, alert text and a parameter id.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerPushData implements Serializable {

    private static final long serialVersionUID = -7643161269066982598L;

    /**
     * Every id here is a primitive long, so an id the payload omits reads as 0 rather than null.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("user_id")
    private long mUserId;
    @SerializedName("event_id")
    private long mEventId;
    @SerializedName("type")
    private String mType;
    @SerializedName("alert")
    private String mAlert;
    @SerializedName("parameter_id")
    private long mParameterId;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 用户id
     */
    public long getUserId() {
        return mUserId;
    }

    /**
     * 活动id
     */
    public long getEventId() {
        return mEventId;
    }

    /**
     * 类型
     */
    public String getType() {
        return mType;
    }

    /**
     * alert
     */
    public String getAlert() {
        return mAlert;
    }

    /**
     * 参数id
     */
    public long getParameterId() {
        return mParameterId;
    }
}
