/*
 * Holds an immutable description of a stored file: all four values come from the constructor and
 * have no setters.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;

/**
 * A file stored on the server: its id, size, URL and name.
 */
public class FileData implements Serializable {

    private static final long serialVersionUID = 7143098323207796756L;

    private long mId;
    /**
     * The size is kept as given; this class fixes no unit and does not check for negative values.
     */
    private long mFileSize;
    private String mUrl;
    private String mFileName;

    public FileData(final long id, final long fileSize, final String url, final String fileName) {
        mId = id;
        mFileSize = fileSize;
        mUrl = url;
        mFileName = fileName;
    }

    public long getId() {
        return mId;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileName() {
        return mFileName;
    }
}
