/*
 * Holds one page of a city's posts, with the paging values that produced it, all set through
 * setters.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the posts of a city.
 */
public class FindPostsResult implements Serializable {

    private static final long serialVersionUID = 3010576576215879471L;

    private int mLimit;
    /**
     * Offset and limit mark the page's window: offset 0 and limit 20 cover posts 1 to 20, and
     * totalCount gives how many exist in all.
     */
    private int mOffset;
    private long mCityId;
    private int mTotalCount;
    /**
     * Kept as returned next to the posts; this class does not apply it to any post's comments.
     */
    private long mCommentsLimit;
    private List<Post> mPosts;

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

    public long getCityId() {
        return mCityId;
    }

    public void setCityId(final long cityId) {
        mCityId = cityId;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(final int totalCount) {
        mTotalCount = totalCount;
    }

    public long getCommentsLimit() {
        return mCommentsLimit;
    }

    public void setCommentsLimit(final long commentsLimit) {
        mCommentsLimit = commentsLimit;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public void setPosts(final List<Post> posts) {
        mPosts = posts;
    }
}
