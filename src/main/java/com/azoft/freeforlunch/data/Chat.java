/*
 * Holds one chat-list row as mutable fields filled through setters; nothing here is checked or
 * derived, so any field stays null or 0 until it is set.
 */
package com.azoft.freeforlunch.data;

import net.time4j.PlainTimestamp;

/**
 * One row in the chat list: the other participant and the last message.
 * The id is the other participant's.
 */
public class Chat extends MinimalUserData {

    private String mLastMessage;
    /**
     * Counter of messages marked new in this chat; it defaults to 0 until the setter is called.
     */
    private int mCountNewMessages;
    private String mAvatarFileUrl;
    private String mIconFileUrl;
    private String mName;
    private int mRating;
    /**
     * A time4j PlainTimestamp has no time zone or offset, so it is a local date and time and
     * cannot by itself be placed on a global timeline.
     */
    private PlainTimestamp mLastDate;

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(final String lastMessage) {
        mLastMessage = lastMessage;
    }

    public int getCountNewMessages() {
        return mCountNewMessages;
    }

    public void setCountNewMessages(final int countNewMessages) {
        mCountNewMessages = countNewMessages;
    }

    public String getAvatarFileUrl() {
        return mAvatarFileUrl;
    }

    public void setAvatarFileUrl(final String avatarFileUrl) {
        mAvatarFileUrl = avatarFileUrl;
    }

    public String getIconFileUrl() {
        return mIconFileUrl;
    }

    public void setIconFileUrl(final String iconFileUrl) {
        mIconFileUrl = iconFileUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(final int rating) {
        mRating = rating;
    }

    public PlainTimestamp getLastDate() {
        return mLastDate;
    }

    public void setLastDate(final PlainTimestamp lastDate) {
        mLastDate = lastDate;
    }
}
