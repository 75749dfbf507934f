/*
 * Chat message model. Equality and hashing use the id only, while ordering uses the creation date,
 * newest first. Two messages with different ids but the same date therefore compare as 0 yet are
 * not equal, which matters for sorted sets and maps.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Message implements Comparable<Message>, Serializable {

    private static final long serialVersionUID = -5904496487919068513L;

    private long mId;
    private long mToUserId;
    private long mFromUserId;
    private long mCreateDate;
    private String mMessageText;
    private FileData mPhotoData;
    private StatusMessage mStatus;

    public long getId() {
        return mId;
    }

    public long getToUserId() {
        return mToUserId;
    }

    public long getFromUserId() {
        return mFromUserId;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public StatusMessage getStatus() {
        return mStatus;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setStatus(StatusMessage status) {
        mStatus = status;
    }

    public void setToUserId(long toUserId) {
        this.mToUserId = toUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.mFromUserId = fromUserId;
    }

    public void setCreateDate(long createDate) {
        this.mCreateDate = createDate;
    }

    public void setMessageText(String messageText) {
        this.mMessageText = messageText;
    }

    public FileData getPhotoData() {
        return mPhotoData;
    }

    public void setPhotoData(FileData photoData) {
        this.mPhotoData = photoData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message message = (Message) o;
        // Only the id counts, so a copy with a changed status or text still equals the original.
        return mId == message.mId;
    }

    @Override
    public int hashCode() {
        // Same id fold as Lunch.hashCode, consistent with equals.
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public int compareTo(@NonNull Message another) {
        // Sorting a list with Collections.sort therefore puts the latest createDate first.
        return compare(this.getCreateDate(), another.getCreateDate());
    }

    // newest first
    public static int compare(long x, long y) {
        // Reverses the natural order: compare(5, 3) is -1, so the larger timestamp sorts earlier,
        // and equal values give 0; explicit comparisons avoid the overflow that subtracting two
        // longs could cause.
        return (x > y) ? -1 : ((x == y) ? 0 : 1);
    }

    public enum StatusMessage {
        NEW, READ, NONE
    }
}
