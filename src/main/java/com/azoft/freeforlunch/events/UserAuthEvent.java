/*
 * Base for the events that need a user token, which is stored once and never changed.
 */
package com.azoft.freeforlunch.events;

public abstract class UserAuthEvent {
    private final String mUserToken;

    protected UserAuthEvent(String userToken) {
        mUserToken = userToken;
    }

    public String getUserToken() {
        return mUserToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof and compares only the token. For every subclass that does not override
        // equals, two events with equal tokens are equal whatever their other fields or concrete
        // class, and two null tokens also match.
        if (!(o instanceof UserAuthEvent)) {
            return false;
        }

        UserAuthEvent that = (UserAuthEvent) o;

        if (mUserToken != null ? !mUserToken.equals(that.mUserToken) : that.mUserToken != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Null tokens hash to 0, which keeps hashCode consistent with the null-equals-null rule
        // above.
        return mUserToken != null ? mUserToken.hashCode() : 0;
    }
}
