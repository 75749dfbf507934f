/*
 * Stand-in for Twitter Kit sign-in (com.twitter.sdk.android), which no registry serves and whose
 * service cannot be reached here. There is no session unless a test sets one through
 * Twitter.getSessionManager().setActiveSession(...).
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken mAuthToken;
    private final long mId;

    public TwitterSession(final TwitterAuthToken authToken, final long id) {
        mAuthToken = authToken;
        mId = id;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public long getId() {
        return mId;
    }
}
