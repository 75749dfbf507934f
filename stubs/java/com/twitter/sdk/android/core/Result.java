/*
 * Stand-in for Twitter Kit sign-in (com.twitter.sdk.android), which no registry serves and whose
 * service cannot be reached here. There is no session unless a test sets one through
 * Twitter.getSessionManager().setActiveSession(...).
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(final T data) {
        this.data = data;
    }
}
