package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a post, made of text and a file id that may be null.
 */
public class CreatePostRequest {

    @SerializedName("text")
    private String mMessage;
    
    @SerializedName("file_id")
    private Long mFileId;
    
    public CreatePostRequest(final String message)
    {
    	// Delegates with a null file id, for a post without a photo.
    	this(message, null);
    }
    
    public CreatePostRequest(final String message, final Long photoId) {
        mMessage = message;
        mFileId = photoId;
    }
}
