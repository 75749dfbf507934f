/*
 * Request body sending a set of event ids under event_ids; as a Set it holds each id at most once.
 */
package com.azoft.freeforlunch.server.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class DeleteLunchRequest {

    @SerializedName("event_ids")
    private final Set<Long> mEvents;

    public DeleteLunchRequest(final Set<Long> events) {
        mEvents = events;
    }
}
