/*
 * Stand-in for Twitter Kit sign-in (com.twitter.sdk.android), which no registry serves and whose
 * service cannot be reached here. There is no session unless a test sets one through
 * Twitter.getSessionManager().setActiveSession(...).
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public final class Twitter {

    private static final SessionManager<TwitterSession> SESSION_MANAGER = new SessionManager<>();

    private Twitter() {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return SESSION_MANAGER;
    }

    public static void logOut() {
        SESSION_MANAGER.clearActiveSession();
    }
}
