/*
 * Reply to creating a lunch that returns the new lunch's id. The id is 0 when the "id" key is
 * missing.
 */
package com.azoft.freeforlunch.server.responses;

import com.google.gson.annotations.SerializedName;

public class CreateLunchResponse extends BaseResponse {

    private static final long serialVersionUID = 4536165056492626700L;

    @SerializedName ("id")
    private long mId;

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }
}
