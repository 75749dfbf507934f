/*
 * Reply to adding a venue. It returns the stored place under the key "place" together with the
 * shared status block.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerPlace;
import com.google.gson.annotations.SerializedName;

public class CreateVenueResponse extends BaseResponse {

    private static final long serialVersionUID = 1109436575434737694L;
    @SerializedName ("place")
    private ServerPlace mServerPlace;

    /**
     * Returns null when the JSON carries no "place" object.
     */
    public ServerPlace getServerPlace() {
        return mServerPlace;
    }
}
