/*
 * Holds one received gift as Gson reads it from the server, with plain getters. It implements
 * Serializable with a fixed serialVersionUID, which keeps the serial form of stored or passed
 * instances stable.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerUserGift implements Serializable {

    private static final long serialVersionUID = -2650451056720528120L;

    @SerializedName("id")
    private long mId;

    /**
     * The key is type_id but the field type is ServerGift, so the value under that key is read as
     * a whole ServerGift object; sender_id and ServerUser below pair up the same way.
     */
    @SerializedName("type_id")
    private ServerGift mGift;

    @SerializedName("isRead")
    private boolean mRead;

    @SerializedName("creation_date")
    private long mCreatedDate;

    @SerializedName("message")
    private String mComment;

    @SerializedName("sender_id")
    private ServerUser mServerUser;

    public ServerGift getGift() {
        return mGift;
    }

    public long getId() {
        return mId;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    public String getComment() {
        return mComment;
    }

    public ServerUser getServerUser() {
        return mServerUser;
    }

    public boolean isRead() {
        return mRead;
    }

}
