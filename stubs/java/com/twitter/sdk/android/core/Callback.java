/*
 * Stand-in for Twitter Kit sign-in (com.twitter.sdk.android), which no registry serves and whose
 * service cannot be reached here. There is no session unless a test sets one through
 * Twitter.getSessionManager().setActiveSession(...).
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
