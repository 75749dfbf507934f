/*
 * Reply to sending a message. It returns the stored message under the key "message" along with the
 * shared status block.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerMessage;
import com.google.gson.annotations.SerializedName;

public class CreateMessageResponse extends BaseResponse {

    private static final long serialVersionUID = -604276043077080522L;
    @SerializedName ("message")
    private ServerMessage mServerMessage;

    /**
     * Returns null when the reply holds no message object.
     */
    public ServerMessage getServerMessage() {
        return mServerMessage;
    }
}
