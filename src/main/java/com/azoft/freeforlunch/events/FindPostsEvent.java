/*
 * Immutable paged query for posts, holding a page size, a per-post comment limit, an optional city
 * filter and an optional last post id.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class FindPostsEvent extends UserAuthEvent {
    private final int mCommentLimit;
    @Nullable
    private final Long mLastPostId;
    private final int mLimit;
    @Nullable
    private final Long mCityId;

    public FindPostsEvent(@NonNull String userToken, int commentLimit, @Nullable Long lastPostId, int limit, @Nullable Long cityId) {
        super(userToken);
        mCommentLimit = commentLimit;
        mLastPostId = lastPostId;
        mLimit = limit;
        mCityId = cityId;
    }

    /**
     * Shorthand with no last post id that delegates with null. For example, (token, 3, 20, cityId)
     * matches the full constructor called with (token, 3, null, 20, cityId).
     */
    public FindPostsEvent(@NonNull String userToken, int commentLimit, int limit, @Nullable Long cityId) {
        this(userToken, commentLimit, null, limit, cityId);
    }

    @Nullable
    public Long getLastPostId() {
        return mLastPostId;
    }

    public int getLimit() {
        return mLimit;
    }

    @Nullable
    public Long getCityId() {
        return mCityId;
    }

    public int getCommentLimit() {
        return mCommentLimit;
    }
}
