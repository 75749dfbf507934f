/*
 * Reply that lists gift groups under the key "gift_groups", together with the shared status block.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerGiftGroup;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetGiftsListResponse extends BaseResponse {

    private static final long serialVersionUID = 5213337793545296139L;
    @SerializedName ("gift_groups")
    private List<ServerGiftGroup> mServerGiftGroups;

    /**
     * Returns null when the reply has no "gift_groups" key.
     */
    public List<ServerGiftGroup> getServerGiftGroups() {
        return mServerGiftGroups;
    }
}
