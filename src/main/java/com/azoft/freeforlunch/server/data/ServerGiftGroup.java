/*
 * Group of gifts decoded by Gson: an id and the list found under gift_types.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServerGiftGroup implements Serializable {

    private static final long serialVersionUID = 3993801849558547443L;
    @SerializedName("id")
    private long mId;
    /**
     * Null rather than an empty list when gift_types is absent, so check it before iterating.
     */
    @SerializedName("gift_types")
    private List<ServerGift> mServerGifts;

    /**
     * 获取服务器礼物
     */
    public List<ServerGift> getServerGifts() {
        return mServerGifts;
    }

    /**
     * id
     */
    public long getId() {
        return mId;
    }
}
