/*
 * Metadata for a file held by the server: id, URL, size and file name. ServerGift, ServerMessage
 * and ServerPost nest it under their image or file keys.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerFile implements Serializable {

    private static final long serialVersionUID = 2121314206261317701L;

    @SerializedName("id")
    private long mId;
    @SerializedName("url")
    private String mUrl;
    /**
     * Primitive long, so a missing file_size reads as 0, not null.
     */
    @SerializedName("file_size")
    private long mFileSize;
    @SerializedName("file_name")
    private String mFileName;

    /**
     * id
     */
    public long getId() {
        return mId;
    }

    /**
     * url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 档案大小
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * 文件名
     */
    public String getFileName() {
        return mFileName;
    }
}
