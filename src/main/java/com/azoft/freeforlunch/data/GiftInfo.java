/*
 * Pairs a required gift with an optional comment. The gift is fixed at construction, while the
 * comment is null until setComment is called.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class GiftInfo implements Serializable {

    private static final long serialVersionUID = 3914025718305405931L;
    @NonNull
    private final Gift mGift;

    @Nullable
    private String mComment;

    public GiftInfo(@NonNull Gift gift) {
        mGift = gift;
    }

    @NonNull
    public Gift getGift() {
        return mGift;
    }

    @Nullable
    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }
}
