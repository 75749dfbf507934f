/*
 * Reply to creating a comment. It carries the server's copy of the new comment together with the
 * shared status block.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerComment;
import com.google.gson.annotations.SerializedName;

public class CreateCommentResponse extends BaseResponse {

    private static final long serialVersionUID = 6554791147468146019L;
    @SerializedName ("comment")
    private ServerComment mServerComment;

    /**
     * Returns null when the JSON had no "comment" object, for example on failure.
     */
    public ServerComment getServerComment() {
        return mServerComment;
    }
}
