/*
 * Reply to creating a post, with the stored post under the key "post" and the shared status block.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerPost;
import com.google.gson.annotations.SerializedName;

public class CreatePostResponse extends BaseResponse {

    private static final long serialVersionUID = 515042133218857891L;
    @SerializedName ("post")
    private ServerPost mServerPost;

    /**
     * Returns null if the server sent no "post" object.
     */
    public ServerPost getServerPost() {
        return mServerPost;
    }
}
