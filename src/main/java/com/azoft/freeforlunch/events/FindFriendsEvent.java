/*
 * Request holding contact strings to search friends by. The constructor copies them into its own
 * list, and a null list gives an empty one.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsEvent extends UserAuthEvent {
    /**
     * Never null: it starts empty and is filled only from the constructor argument. getContacts
     * returns this same list.
     */
    @NonNull
    private final List<String> mContacts = new ArrayList<>();

    public FindFriendsEvent(@NonNull String userToken, @Nullable List<String> contacts) {
        super(userToken);
        if (contacts != null) {
            mContacts.addAll(contacts);
        }
    }

    @NonNull
    public List<String> getContacts() {
        return mContacts;
    }
}
