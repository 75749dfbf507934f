/*
 * One gift type decoded by Gson, with its id, its image as a nested ServerFile and a product id
 * kept as a string. ServerGiftGroup holds a list of these.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerGift implements Serializable {

    private static final long serialVersionUID = 3617119932467353893L;
    @SerializedName("id")
    private long mId;
    @SerializedName("image")
    private ServerFile mServerFile;
    @SerializedName("gift_product_id")
    private String mProductId;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * 获取服务器中的文件
     */
    public ServerFile getServerFile() {
        return mServerFile;
    }

    /**
     * 产品id
     */
    public String getProductId() {
        return mProductId;
    }
}
