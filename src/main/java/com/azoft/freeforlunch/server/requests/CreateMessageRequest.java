package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a message to one user id, with text and a file id; mFileId is boxed so it can
 * be null when there is no file.
 */
public class CreateMessageRequest {

    @SerializedName("to_user_id")
    private long mToUserId;

    @SerializedName("message_text")
    private String mMessageText;

    @SerializedName("file_id")
    private Long mFileId;

    public CreateMessageRequest(final long toUserId, final String messageText, final Long fileId) {
        mToUserId = toUserId;
        mMessageText = messageText;
        mFileId = fileId;
    }
}
