/*
 * One page of comments for a single post. The reply echoes the paging window (limit and offset)
 * and the post id, and it gives the total number of comments across all pages.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerComment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindCommentsResponse extends BaseResponse {

    private static final long serialVersionUID = -8958830544949999940L;

    @SerializedName ("limit")
    private int mLimit;

    @SerializedName ("offset")
    private int mOffset;

    @SerializedName ("post_id")
    private long mPostId;

    /**
     * Counts every comment on the post, not only this page, so it can be larger than the list
     * size.
     */
    @SerializedName ("total_count")
    private long mTotalCount;

    @SerializedName ("comments")
    private List<ServerComment> mServerComments;

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public long getPostId() {
        return mPostId;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    /**
     * Returns null if the "comments" key is missing, so callers must check for null before they
     * iterate.
     */
    public List<ServerComment> getServerComments() {
        return mServerComments;
    }
}
