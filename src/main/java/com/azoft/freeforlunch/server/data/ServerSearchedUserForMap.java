/*
 * Pairs a user found by a map search, as a ServerUserForMap, with that user's position as a
 * ServerLocation; Gson decodes both from the user and location keys.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

public class ServerSearchedUserForMap {

    @SerializedName("user")
    private ServerUserForMap mServerUserForMap;
    @SerializedName("location")
    private ServerLocation mServerLocation;

    /**
     * 服务器用户地图
     */
    public ServerUserForMap getServerUserForMap() {
        return mServerUserForMap;
    }

    /**
     * 获取服务器位置
     */
    public ServerLocation getServerLocation() {
        return mServerLocation;
    }
}
