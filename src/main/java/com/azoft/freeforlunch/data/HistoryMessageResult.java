/*
 * Collects the messages of a conversation with one user and merges new batches into a set, so a
 * message added twice is kept once. getListMessages hands the messages out as a list sorted newest
 * first.
 */
package com.azoft.freeforlunch.data;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryMessageResult implements Serializable {

    private static final long serialVersionUID = -7466457298114748692L;

    private User mUser;
    /**
     * Message equality compares ids only, so adding a message whose id is already present keeps
     * the existing object and ignores the new one.
     */
    private Set<Message> mMessages = new HashSet<>();
    /**
     * Public flag for callers to mark that no older messages remain to load; nothing in this class
     * reads or sets it.
     */
    public boolean mLoadingMoreNotExist;

    @Nullable
    public User getUser() {
        return mUser;
    }

    public void setUser(@Nullable User user) {
        this.mUser = user;
    }

    public int getTotalCount() {
        return mMessages.size();
    }

    @Nullable
    public List<Message> getListMessages() {
        // Copies the set into a new list and sorts it by Message.compareTo, newest creation date
        // first; the set itself stays unordered.
        final List<Message> list = new ArrayList<>(mMessages);
        Collections.sort(list);
        return list;
    }

    public Set<Message> getMessages() {
        return mMessages;
    }

    public void updateMessages(@Nullable final Set<Message> messages) {
        // A null or empty batch leaves the set unchanged.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        mMessages.addAll(messages);
    }

    public void updateMessages(@Nullable final Message message) {
        if (message != null) {
            mMessages.add(message);
        }
    }

    public void setMessages(Set<Message> messages) {
        this.mMessages = messages;
    }
}
