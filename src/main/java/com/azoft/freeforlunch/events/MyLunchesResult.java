/*
 * Immutable wrapper for a list of Lunch objects; the list is stored and returned by reference, not
 * copied.
 */
package com.azoft.freeforlunch.events;

import android.support.annotation.NonNull;

import com.azoft.freeforlunch.data.Lunch;

import java.util.List;

public class MyLunchesResult {
    @NonNull
    private final List<Lunch> mLunches;

    public MyLunchesResult(@NonNull List<Lunch> lunches) {
        mLunches = lunches;
    }

    @NonNull
    public List<Lunch> getLunches() {
        return mLunches;
    }
}
