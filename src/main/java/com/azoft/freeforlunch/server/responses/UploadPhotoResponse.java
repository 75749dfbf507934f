/*
 * Holds the ServerFile that Gson reads from the file key of an upload reply; getServerFile returns
 * null when the key is absent.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerFile;
import com.google.gson.annotations.SerializedName;

public class UploadPhotoResponse extends BaseResponse {

    /**
     * default serialVersionUID
     */
    private static final long serialVersionUID = 5049663008299594670L;

    @SerializedName(value = "file")
    private ServerFile mServerFile;

    public ServerFile getServerFile() {
        return this.mServerFile;
    }

}
