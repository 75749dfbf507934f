/*
 * Request body that sends the given list of contact strings under contacts, keeping the list
 * reference as passed.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindFriendRequest {

    @SerializedName("contacts")
    private final List<String> mContacts;

    public FindFriendRequest(final List<String> contacts) {
        mContacts = contacts;
    }
}
