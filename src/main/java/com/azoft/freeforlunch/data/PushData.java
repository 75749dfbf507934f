/*
 * Carries the content of one push message as a serializable bean: numeric ids for the message,
 * user, event and an extra parameter, an optional alert text, and a type drawn from TypePush. Ids
 * read as 0 when never set.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class PushData implements Serializable {

    private static final long serialVersionUID = 4383059515432671302L;

    /**
     * NONE is an ordinary constant here, and nothing in this class assigns it automatically.
     */
    public enum TypePush {
        JOINREQUEST_PENDING,
        JOINREQUEST_ACCEPTED,
        PRIVATE_INVITATION_PENDING,
        PRIVATE_INVITATION_ACCEPTED,
        EVENT_CANCELED,
        EVENT_NEWMESSAGE,
        EVENT_SAYTHANKYOU,
        EVENT_STARTTIME,
        FRIENDREQUEST_PENDING,
        EVENT_FRIEND,
        CHAT_NEWMESSAGE,
        CHAT_DELETEMESSAGE,
        GIFT_NEW,
        EVENT_CREATED_CLOSE,
        NONE
    }

    private long mId;
    private long mUserId;
    private long mEventId;
    private long mParameterId;
    @Nullable
    private String mAlert;
    private TypePush mType;

    public long getId() {
        return mId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getEventId() {
        return mEventId;
    }

    /**
     * Marked nullable because mType stays null until setType is called, even though setType's
     * parameter carries no annotation.
     */
    @Nullable
    public TypePush getType() {
        return mType;
    }

    @Nullable
    public String getAlert() {
        return mAlert;
    }

    public long getParameterId() {
        return mParameterId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public void setUserId(final long userId) {
        mUserId = userId;
    }

    public void setEventId(final long eventId) {
        mEventId = eventId;
    }

    public void setAlert(@Nullable final String alert) {
        mAlert = alert;
    }

    public void setType(final TypePush type) {
        mType = type;
    }

    public void setParameterId(final long parameterId) {
        mParameterId = parameterId;
    }

}
