/*
 * Stand-in for Twitter Kit sign-in (com.twitter.sdk.android), which no registry serves and whose
 * service cannot be reached here. There is no session unless a test sets one through
 * Twitter.getSessionManager().setActiveSession(...).
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * A click signs in: the callback gets the active session, or a failure when there is none.
 */
public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> mCallback;

    public TwitterLoginButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(final Callback<TwitterSession> callback) {
        mCallback = callback;
    }

    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();
        if (mCallback != null) {
            final TwitterSession session = Twitter.getSessionManager().getActiveSession();
            if (session != null) {
                mCallback.success(new Result<>(session));
            } else {
                mCallback.failure(new TwitterException("Twitter sign-in is not available"));
            }
        }
        return handled;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }
}
