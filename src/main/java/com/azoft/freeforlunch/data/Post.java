/*
 * Models a single post as a serializable bean: its author, attached file, city id, text, like
 * state and counters, creation time as a time4j PlainTimestamp, status and a list of comments.
 * Every field is written only through setters, with no cross-field checks.
 */
package com.azoft.freeforlunch.data;

import java.io.Serializable;
import java.util.List;

import net.time4j.PlainTimestamp;

public class Post implements Serializable {

    private static final long serialVersionUID = 3126382201919446806L;

    private long mId;
    private FileData mFile;
    private User mUser;
    private long mCityId;
    private String mText;
    private boolean mLike;
    private int mLikesCount;
    private PlainTimestamp mCreateDate;
    /**
     * Kept apart from mComments, since setting the comment list leaves this count unchanged. The
     * count and the list size can therefore differ, for example a count of 12 while the list holds
     * 3.
     */
    private int mCommentsCount;
    private PostStatus mStatus;
    private List<Comment> mComments;
    /**
     * Unlike the other booleans, which start false, liking is enabled by default and stays enabled
     * until setEnableLike(false) is called.
     */
    private boolean mEnableLike = true;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public FileData getFile() {
        return mFile;
    }

    public void setFile(final FileData mFile) {
        this.mFile = mFile;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(final User mUser) {
        this.mUser = mUser;
    }


    public long getCityId() {
        return mCityId;
    }

    public void setCityId(final long mCityId) {
        this.mCityId = mCityId;
    }

    public String getText() {
        return mText;
    }

    public void setText(final String mText) {
        this.mText = mText;
    }

    public boolean isLike() {
        return mLike;
    }

    public void setLike(final boolean mLike) {
        this.mLike = mLike;
    }

    public int getLikesCount() {
        return mLikesCount;
    }

    public void setLikesCount(final int mLikesCount) {
        this.mLikesCount = mLikesCount;
    }

    public PlainTimestamp getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(final PlainTimestamp mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public void setCommentsCount(final int mCommentsCount) {
        this.mCommentsCount = mCommentsCount;
    }

    public PostStatus getStatus() {
        return mStatus;
    }

    public void setStatus(final PostStatus mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this post.
     */
    public List<Comment> getComments() {
        return mComments;
    }

    public void setComments(final List<Comment> mComments) {
        this.mComments = mComments;
    }

    public boolean isEnableLike() {
        return mEnableLike;
    }

    public void setEnableLike(final boolean mEnableLike) {
        this.mEnableLike = mEnableLike;
    }

    public enum PostStatus {
        PUBLIC,
        CLAIM,
        DELETE;
    }
}
