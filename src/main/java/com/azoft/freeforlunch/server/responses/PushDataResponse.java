/*
 * Holds a push payload whose alert is plain text. Gson can fill the fields from their JSON keys,
 * and unlike the other response classes here it also has a setter for each field, so code can
 * build or change an instance by hand. It implements Serializable directly rather than extending
 * BaseResponse, so instances can go through Java serialization; changing serialVersionUID makes
 * previously serialized forms unreadable.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushDataResponse implements Serializable {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = -7643161269066982598L;

    @SerializedName("id")
    private long mId;

    @SerializedName("user_id")
    private long mUserId;

    @SerializedName("event_id")
    private long mEventId;

    @SerializedName("type")
    private String mType;

    @SerializedName("parameter_id")
    private long mParameterId;

    /**
     * A plain string here, whereas StartPushDataResponse parses the same alert key as an object
     * with loc-key and loc-args.
     */
    @SerializedName("alert")
    private String mAlert;

    public long getId() {
        return this.mId;
    }

    public long getUserId() {
        return this.mUserId;
    }

    public long getEventId() {
        return this.mEventId;
    }

    public String getType() {
        return this.mType;
    }

    public long getParameterId() {
        return this.mParameterId;
    }

    public String getAlert() {
        return this.mAlert;
    }

    public void setId(final long id) {
        this.mId = id;
    }

    public void setUserId(final long userId) {
        this.mUserId = userId;
    }

    public void setEventId(final long eventId) {
        this.mEventId = eventId;
    }

    public void setType(final String type) {
        this.mType = type;
    }

    public void setAlert(final String alert) {
        this.mAlert = alert;
    }

    public void setParameterId(final long parameterId) {
        this.mParameterId = parameterId;
    }

}
