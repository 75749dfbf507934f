/*
 * Holds the result of a lunch search: the lunches found, the users to place on the map and the
 * radius. It is Serializable so it can be stored or passed whole.
 */
package com.azoft.freeforlunch.events;

import com.azoft.freeforlunch.data.Lunch;
import com.azoft.freeforlunch.data.UserForMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SearchLunchesResult implements Serializable {
    /**
     * Fixed serial version, so serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -3639352664552638430L;

    private final List<UserForMap> mUserForMaps;
    private final List<Lunch> mLunches;
    private final Long mRadius;

    public SearchLunchesResult(List<Lunch> lunches, List<UserForMap> userForMaps, Long radius) {
        mUserForMaps = userForMaps;
        // A null lunch list becomes an immutable empty list, so getLunches never returns null. The
        // user list gets no such substitute and may be null.
        mLunches = lunches == null ? Collections.<Lunch>emptyList() : lunches;
        mRadius = radius;
    }

    public List<Lunch> getLunches() {
        return mLunches;
    }

    public List<UserForMap> getUserForMaps() {
        return mUserForMaps;
    }

    public Long getRadius() {
        return mRadius;
    }
}
