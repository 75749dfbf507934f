package com.azoft.freeforlunch.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps its own lists and copies the given elements into them. A null argument leaves that list
 * empty.
 */
public class FriendsResult implements Serializable {

    private static final long serialVersionUID = 5220328443159558458L;

    private final List<User> mUser = new ArrayList<>();
    private final List<User> mPendingUser = new ArrayList<>();

    public FriendsResult() {
    }

    public FriendsResult(List<User> pendingUser, List<User> user) {
        if (user != null) {
            this.mUser.addAll(user);
        }
        if (pendingUser != null) {
            this.mPendingUser.addAll(pendingUser);
        }
    }

    /**
     * @return sorted user list
     */
    public List<User> getUser() {
        // Sorts the stored list in place on every call and returns that list itself, so changes
        // made by the caller alter this result.
        Collections.sort(mUser);
        return mUser;
    }

    /**
     * @return sorted pending user list
     */
    public List<User> getPendingUser() {
        Collections.sort(mPendingUser);
        return mPendingUser;
    }

    /**
     * @return is list empty
     */
    public boolean isEmptyFriend() {
        return mUser.isEmpty();
    }

    /**
     * @return is list empty
     */
    public boolean isEmptyPending() {
        return mPendingUser.isEmpty();
    }

    /**
     * @return there can get sorted list which filed by adding {@link #getPendingUser} and {@link #getUser} list
     */
    public List<User> getFriendFull() {
        // Always builds a new list. Pending users come first, and each group is sorted separately,
        // not merged into one order.
        List<User> full = new ArrayList<>();
        full.addAll(getPendingUser());
        full.addAll(getUser());
        return full;
    }
}
