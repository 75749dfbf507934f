/*
 * One page of posts for a city. The reply echoes the paging window, the city id and the per-post
 * comment limit, and it gives the total post count.
 */
package com.azoft.freeforlunch.server.responses;

import com.azoft.freeforlunch.server.data.ServerPost;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindPostsResponse extends BaseResponse {

    private static final long serialVersionUID = -8958830544949999940L;
    @SerializedName ("limit")
    private int mLimit;

    @SerializedName ("offset")
    private int mOffset;

    @SerializedName ("city_id")
    private long mCityId;

    /**
     * Total across every page, so it can be larger than the number of posts in this list.
     */
    @SerializedName ("total_count")
    private int mTotalCount;

    /**
     * Limits how many comments the server put inside each post.
     */
    @SerializedName ("comments_limit")
    private long mCommentsLimit;

    @SerializedName ("posts")
    private List<ServerPost> mServerPosts;

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public long getCityId() {
        return mCityId;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public long getCommentsLimit() {
        return mCommentsLimit;
    }

    /**
     * Returns null when "posts" is missing from the reply.
     */
    public List<ServerPost> getServerPosts() {
        return mServerPosts;
    }
}
