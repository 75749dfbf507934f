/*
 * Holds one page of a post's comments, with the paging values that produced it, all set through
 * setters.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a post's comments.
 */
public class FindCommentsResult implements Serializable {

    private static final long serialVersionUID = 176754576444960906L;

    private int mLimit;
    /**
     * With offset 20 and limit 10 the page holds at most comments 21 to 30; once offset plus the
     * list's size reaches totalCount, no more comments remain.
     */
    private int mOffset;
    private long mPostId;
    private long mTotalCount;
    private List<Comment> mComments;

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(final int limit) {
        mLimit = limit;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(final int offset) {
        mOffset = offset;
    }

    public long getPostId() {
        return mPostId;
    }

    public void setPostId(final long postId) {
        mPostId = postId;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(final long totalCount) {
        mTotalCount = totalCount;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public void setComments(final List<Comment> comments) {
        mComments = comments;
    }
}
